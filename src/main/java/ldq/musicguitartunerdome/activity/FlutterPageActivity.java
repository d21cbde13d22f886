package ldq.musicguitartunerdome.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.view.View;

import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.taobao.idlefish.flutterboost.containers.BoostFlutterActivity;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import ldq.musicguitartunerdome.PageRouter;
import ldq.musicguitartunerdome.base.Url;
import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.base.okhttp.HttpUtil;
import ldq.musicguitartunerdome.bean.ActionBean;
import ldq.musicguitartunerdome.custom.TipSettingDialog;
import ldq.musicguitartunerdome.util.PermissonUtils;
import ldq.musicguitartunerdome.util.SPUtils;

import okhttp3.Call;
import okhttp3.Response;

public class FlutterPageActivity extends BoostFlutterActivity {

    private String url;
    /**
     * Read once in onCreate from the mode-0 SPUtils store; uid defaults to 0 and token to an empty
     * string.
     */
    private int uid;
    private String token;
    private SPUtils sp;

    /**
     * Intent extras: id and index default to 0, and from is null when the extra is missing.
     */
    private int id;
    private int index;
    private String from;
    /**
     * Set by the last share request and kept in fields so that toShareActivity still has them
     * after a permission round trip.
     */
    private int sid;
    private int mid;

    @Override
    public Map getContainerParams() {
        // These entries become the Flutter page's parameters, alongside the fixed device value
        // android.
        Map map = new HashMap();
        map.put("id", id);
        map.put("index", index);
        map.put("from", from);
        map.put("uid", uid);
        map.put("token", token);
        map.put("device", "android");
        return map;
    }


    private static final String TAG = "FlutterPageActivity";

    private String getChannelName = "com.guidedow.app/native_get_oldeigth";
    private String postChannelName = "com.guidedow.app/native_post_oldeigth";

    public MethodChannel channel;
    public EventChannel eventChannel = null;
    public final String FLUTTER_NEED_LOGIN_URL = "mc://needLogin";
    public final String FLUTTER_BE_NEED_LOGIN_URL = "mc://beNeedLogin";
    public final String FLUTTER_SHOW_RECHARGE = "mc://showRecharge";
    public final String FLUTTER_SHARE = "mc://needShare";
    /**
     * Null until Flutter subscribes in onListen; onActivityResult checks it before each send.
     */
    public EventChannel.EventSink eventSinks = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(getActivity(), getResources().getColor(R.color.nav_bg_color), true);
        sp = new SPUtils(this, 0);
        uid = (int) sp.get("id", 0);
        token = (String) sp.get("token", "");
        url = (String) sp.get("url","");

        Intent intent = getIntent();
        id = intent.getIntExtra("id", 0);
        index = intent.getIntExtra("index", 0);
        from = intent.getStringExtra("from");

        try {
            channel = new MethodChannel(getBoostFlutterView(), getChannelName);
            if (channel != null) {
                channel.setMethodCallHandler((methodCall, result) -> {
                    // Dispatch is on the method name alone; a name matching no case does nothing.
                    switch (methodCall.method) {
                        case FLUTTER_NEED_LOGIN_URL:
                            startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
                            break;
                        case FLUTTER_BE_NEED_LOGIN_URL:
                            // Both stores are cleared before re-login so the stale id and token
                            // are dropped, and request code 1 sends the fresh values back
                            // afterwards.
                            new SPUtils(getActivity(), 2).clear();
                            sp.clear();
                            startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
                            break;
                        case FLUTTER_SHOW_RECHARGE:
                            // Request code 2 links the payment outcome to the payResult event.
                            startActivityForResult(new Intent(getActivity(), PayActivity.class), 2);
                            break;
                        case FLUTTER_SHARE:
                            // Both arguments are unboxed into int fields, so Flutter must send sid
                            // and mid as integers.
                            sid = methodCall.argument("sid");
                            mid = methodCall.argument("mid");
                            // Here this is the activity, because lambdas do not rebind it. If the
                            // check returns false, nothing starts now, and the FILE_CODE branch of
                            // onRequestPermissionsResult starts the share once permission comes
                            // back.
                            if(new PermissonUtils().checkFilePermission(this))
                                toShareActivity();
                            break;
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            eventChannel = new EventChannel(getBoostFlutterView(), postChannelName);
            eventChannel.setStreamHandler(new EventChannel.StreamHandler() {

                @Override
                public void onListen(Object arguments, EventChannel.EventSink events) {
                    eventSinks = events;
                }


                @Override
                public void onCancel(Object arguments) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Opens the share screen with the stored sid and mid, then registers payReceiver so the share
     * outcome can reach Flutter.
     */
    private void toShareActivity() {
        startActivity(new Intent(this.getActivity(), FlutterShareActivity.class).putExtra("sid", sid).putExtra("mid",mid));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Url.ACTION);//只有持有相同的action的接受者才能接收此广播
        // On API 33 and up the receiver is registered as not exported; below that, only senders
        // holding this package's authlogin permission can deliver to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(payReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payReceiver, intentFilter, getPackageName() + ".permission.authlogin", null);
        }
    }

    @Override
    public void onRegisterPlugins(PluginRegistry registry) {
        GeneratedPluginRegistrant.registerWith(registry);
    }

    @Override
    public String getContainerName() {
        return PageRouter.FLUTTER_OLD_EIGHT_URL;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {

        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {

        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (eventSinks != null)
                eventSinks.success(String.format("ec://loginResult?uid=%d&token=%s&device=android", (int) (sp.get("id", 0)), sp.get("token", "")));
        } else if (requestCode == 2) {
            // Only RESULT_OK is forwarded, so a cancelled payment produces no event.
            if (resultCode == Activity.RESULT_OK && eventSinks != null) {
                eventSinks.success(String.format("ec://payResult?status=1"));
            }
        }
    }

    /**
     * 分享结果
     */
    BroadcastReceiver payReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int result = intent.getIntExtra("status", 0);
            if (result == 1) {//成功
                appaction();
            }
            switch (result) {
                case 1:
                    eventSinks.success(String.format("ec://shareResult?status=1&sid=" + String.valueOf(sid)));
                    break;
                case -1:
                    eventSinks.success(String.format("ec://shareResult?status=-1&sid=" + String.valueOf(sid)));
                    break;

            }
        }
    };

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws if no share ever registered the receiver, so the exception is
        // caught and dropped.
        if(payReceiver!=null) {
            try{
                unregisterReceiver(payReceiver);
            }catch (Exception e){

            }

        }
        super.onDestroy();
    }

    /**
     * Sends an ActionBean JSON with the page id, the uid loaded in onCreate, action 4 and type 1
     * as an async POST; the empty callbacks leave the response unused.
     */
    private void appaction(){
        ActionBean actionBean=new ActionBean();
        actionBean.setId(id);
        actionBean.setAction(4);
        actionBean.setType(1);
        actionBean.setUid(uid);
        String json = new Gson().toJson(actionBean);
        HttpUtil.api().asyncJSONPost(getActivity(), "https://tuner.example/api/appaction", json, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(final Call call, final Response response) {
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only FILE_CODE requests on API 23 and up are handled here; other request codes are
        // ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestCode == PermissonUtils.FILE_CODE) {
                // A denial in the first result blocks the share. An empty grantResults array, as
                // when the request is interrupted, falls to the else branch and shares anyway.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // 判断是否勾选禁止后不再询问
                    boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
                    // False after a denial means the user chose not to be asked again, so the
                    // dialog is the only remaining path to the permission; if a rationale can
                    // still be shown, nothing happens.
                    if (!showRequestPermission) {
                        new TipSettingDialog().show(this, requestCode);

                    }
                } else {
                    // Continues the share that the permission check held back, using the sid and
                    // mid stored earlier.
                    toShareActivity();
                }
            }
        }
    }
}
