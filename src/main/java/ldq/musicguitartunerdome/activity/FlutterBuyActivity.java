package ldq.musicguitartunerdome.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.taobao.idlefish.flutterboost.containers.BoostFlutterActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.HashMap;
import java.util.Map;

import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.bean.WxBean;
import ldq.musicguitartunerdome.util.SPUtils;

public class FlutterBuyActivity extends BoostFlutterActivity {

    private static final String TAG = "FlutterBuyActivity";
    private SPUtils sp;
    private int uid;
    private String token, url;
    private int id;
    private String title;
    private String buyType;
    /**
     * The method and event channel names must match the names the Flutter side opens, or calls and
     * events are lost.
     */
    private String getName = "com.guidedow.app/native_get_buy";
    private String postName = "com.guidedow.app/native_post_buy";
    public MethodChannel channel;
    public EventChannel eventChannel = null;
    private IWXAPI api;
    private Map<String, String> aliResult;

    /**
     * Static, so the sink set by whichever instance Flutter last listened on is used for every
     * event sent from this class; it stays null until onListen runs.
     */
    public static EventChannel.EventSink eventSinks;

    public final String FLUTTER_NEED_LOGIN_URL = "mc://needLogin";
    public final String FLUTTER_BE_NEED_LOGIN_URL = "mc://beNeedLogin";
    public final String FLUTTER_SHOW_RECHARGE = "mc://showRecharge";
    public final String FLUTTER_WX_PAY = "mc://needWxPay";
    public final String FLUTTER_AL_PAY = "mc://needAliPay";

    @Override
    public Map getContainerParams() {
        Map params = new HashMap();
        params.put("id", id);
        params.put("uid", uid);
        params.put("token", token);
        params.put("device", "android");
        params.put("title", title);
        params.put("buyType",buyType);
        return params;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarCompat.setStatusBarColor(getActivity(), getResources().getColor(R.color.nav_bg_color), true);

        sp = new SPUtils(this, 0);
        uid = (int) sp.get("id", 0);
        token = (String) sp.get("token", "");

        url = (String) sp.get("url", "");


        Intent intent = getIntent();
        //获取传递的参数
        id = intent.getIntExtra("id", 0);
        // title and buyType are null when the intent lacks them, and are passed through to Flutter
        // unchanged.
        title = intent.getStringExtra("title");
        buyType = intent.getStringExtra("buyType");
        //实例化过滤器并设置要过滤的广播
        IntentFilter intentFilter = new IntentFilter("sample.broadcast.action.recharge");
        //注册广播接收者
        registerReceiver(payReceiver, intentFilter);



        try {
            channel = new MethodChannel(getBoostFlutterView(), getName);
            if (channel != null) {
                // Each method name maps to one native action; names not listed are ignored, and
                // result is never answered.
                channel.setMethodCallHandler((call, result) -> {
                    switch (call.method) {
                        case "mc://needLogin":
                            // Request code 1 marks a login, and code 2 a recharge;
                            // onActivityResult tells them apart by these codes.
                            startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
                            break;
                        case "mc://showRecharge":
                            startActivityForResult(new Intent(getActivity(), PayActivity.class), 2);
                            break;
                        case "mc://needWxPay":
                            wxPay(String.valueOf(call.arguments));
                            break;
                        case "mc://needAliPay":
                            aliPay(String.valueOf(call.arguments));
                            break;
                        case "mc://beNeedLogin":
                            // A forced re-login first clears both preference stores, mode 2 and
                            // the one held in sp, so no old id or token survives.
                            new SPUtils(getActivity(),2).clear();
                            sp.clear();
                            startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
                            break;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            eventChannel = new EventChannel(getBoostFlutterView(), postName);
            eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
                @Override
                public void onListen(Object arguments, EventChannel.EventSink events) {
                    // Keeping the sink lets native callbacks push events to Flutter at any later
                    // time.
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

    BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int wxResult = intent.getExtras().getInt("wxResult");

            eventSinks.success(String.format("ec://coursePayResult?status="+wxResult));
        }
    };

    @Override
    public void onRegisterPlugins(PluginRegistry registry) {
        GeneratedPluginRegistrant.registerWith(registry);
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
            if (eventSinks!=null){
                eventSinks.success(String.format("ec://loginResult?uid=%d&token=%s&device=android",
                        sp.get("id", 0), sp.get("token", "")));
            }
        } else if (requestCode == 2) {
            // A recharge reports status 1 only on RESULT_OK; a cancelled recharge sends nothing.
            if (resultCode == Activity.RESULT_OK) {
                eventSinks.success(String.format("ec://payResult?status=" + 1));
            }
        }

    }

    /**
     * Flutter passes the order as JSON; its fields are copied one-to-one into a PayReq, and the
     * app is registered with the same appid before the request is sent.
     */
    private void wxPay(String buyJson) {
        Gson gson = new Gson();
        WxBean wxBean = gson.fromJson(buyJson, WxBean.class);
        api = WXAPIFactory.createWXAPI(this, wxBean.getAppid(), true);
        PayReq request = new PayReq();
        request.appId = wxBean.getAppid();
        request.partnerId = wxBean.getPartnerid();
        request.prepayId = wxBean.getPrepayid();
        request.nonceStr = wxBean.getNoncestr();
        request.timeStamp = String.valueOf(wxBean.getTimestamp());
        request.packageValue = wxBean.getPackageX();
        request.sign = wxBean.getSign();
        api.registerApp(wxBean.getAppid());
        api.sendReq(request);
    }

    /**
     * payV2 blocks until the payment UI finishes, so it runs on a new thread; the result is stored
     * in aliResult and message 9 is posted so updateAliPay runs on the Handler's thread.
     */
    private void aliPay(String buyJson) {
        final String orderInfo = buyJson;   // 订单信息

        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(FlutterBuyActivity.this);
                aliResult = alipay.payV2(orderInfo, true);

                final Message msg = new Message();
                msg.what = 9;
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created on the activity's thread, so updateAliPay and the event sink call run there, not on
     * the payment thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9:
                    updateAliPay();
                    break;

                default:
                    break;
            }
        }
    };

    private void updateAliPay() {
        int paySuccess = -1;
        String resultStatus = aliResult.get("resultStatus");
        switch (resultStatus) {
            //支付成功
            case "9000":
                paySuccess = 0;
                break;
            //支付失败
            case "4000":
                paySuccess = -1;
                break;
            //取消支付
            case "6001":
                paySuccess = -2;
                break;
            default:
                break;
        }

        eventSinks.success(String.format("ec://coursePayResult?status="+paySuccess));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate, so the receiver does not outlive the
        // activity.
        unregisterReceiver(payReceiver);
    }

    @Override
    public String getContainerName() {
        // The Flutter route this container opens, given as a literal and not through PageRouter.
        return "gf://buy";
    }
}
