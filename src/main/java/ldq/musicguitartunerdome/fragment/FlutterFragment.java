/*
 * Hosts a FlutterBoost Flutter page inside the fragment_home layout and connects it to native code
 * over a method channel and an event channel. onCreateView nests the Flutter view in the container
 * and installs a handler that opens the tuner screen when Flutter asks. It also keeps the event
 * sink when Flutter starts listening, then calls the same method name on the Flutter side.
 * getContainerParams passes the tab tag and fixed device values to the Flutter page. The status
 * bar color is set in onCreate and again on each resume.
 */
package ldq.musicguitartunerdome.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.githang.statusbar.StatusBarCompat;
import com.taobao.idlefish.flutterboost.containers.BoostFlutterFragment;

import io.flutter.Log;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.HashMap;
import java.util.Map;

import ldq.musicguitartunerdome.PageRouter;
import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.activity.AncientActivity;
import ldq.musicguitartunerdome.custom.VipDialog;
import ldq.musicguitartunerdome.util.SPUtils;

public class FlutterFragment extends BoostFlutterFragment {

    private String getName = "com.guidedow.app/native_get";
    private String postName = "com.guidedow.app/native_post";
    /**
     * Static, so every instance shares it; it holds the sink from the most recent onListen and
     * onCancel leaves it as it is.
     */
    public static EventChannel.EventSink eventSinks;
    public MethodChannel channel;
    public EventChannel eventChannel = null;
    public  final String FLUTTER_CLASS_TUNER_URL = "mc://showClassTuner";

    //混合栈fragment标识,可根据项目需求自行设定
    @Override
    public void setArguments(Bundle args) {
        // A null Bundle is replaced by one with an empty tag, so getContainerParams can always
        // read "tag".
        if (args == null) {
            args = new Bundle();
            args.putString("tag", "");
        }
        super.setArguments(args);
    }


    @Override
    public void destroyContainer() {

    }

    /**
     * Calls the parent's setArguments directly; the Bundle built here is never null, so the
     * replacement above does not apply.
     */
    public void setTabTag(String tag) {
        Bundle args = new Bundle();
        args.putString("tag", tag);
        super.setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // The Flutter view comes from the parent class and is added as a child of the inflated
        // container, so the outer layout is what gets returned.
        View flutterView = super.onCreateView(inflater, container, savedInstanceState);
        FrameLayout layout = view.findViewById(R.id.container);
        layout.addView(flutterView);
        // 创建通道
         channel = new MethodChannel(this.getBoostFlutterView(), getName);
        // 注册消息监听
        channel.setMethodCallHandler((call, result) -> {
            switch (call.method) {
                case FLUTTER_CLASS_TUNER_URL:
                    // The VIP gate applies only when the arguments hold enable_permission equal to
                    // 1 and the stored vip_state is not 1; the dialog is then shown and the screen
                    // is not opened. The arguments must be a map whose enable_permission value is
                    // an Integer, or the casts throw.
                    if (call.arguments != null
                            && call.hasArgument("enable_permission")
                            && ((Integer) ((HashMap) call.arguments()).get("enable_permission")) == 1
                            && (int) new SPUtils(getActivity(), 0).get("vip_state", 0) != 1) {
                        new VipDialog(getActivity()).showVip();
                        return;
                    }

                    // Reached when the gate does not apply, for example enable_permission 0 or
                    // vip_state 1; the activity slides in with the bottom animations. Any other
                    // method name falls through and does nothing.
                    startActivity(new Intent(getActivity(), AncientActivity.class));
                    getActivity().overridePendingTransition(R.anim.ancient_bottom_in, R.anim.ancient_bottom_out);
                    break;
            }
        });
        eventChannel = new EventChannel(this.getBoostFlutterView(), postName);
        eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                eventSinks = events;
            }

            @Override
            public void onCancel(Object arguments) {
            }
        });
        // Sent once per view creation; a successful reply is logged through its toString, and
        // errors and missing handlers are ignored.
        channel.invokeMethod(FLUTTER_CLASS_TUNER_URL, null, new MethodChannel.Result() {
            @Override
            public void success(Object o) {
                Log.i("debug", o.toString());
            }

            @Override
            public void error(String s, String s1, Object o) {

            }

            @Override
            public void notImplemented() {

            }
        });
        return view;
    }

    public static FlutterFragment instance(String tag) {
        FlutterFragment fragment = new FlutterFragment();
        fragment.setTabTag(tag);
        return fragment;
    }

    @Override
    public String getContainerName() {
        return PageRouter.FLUTTER_HOME_PAGE_URL;
    }

    @Override
    public void onResume() {
        super.onResume();
        setStatusBar();
    }

    protected void setStatusBar() {
        StatusBarCompat.setStatusBarColor(getActivity(), getResources().getColor(R.color.nav_bg_color), true);
    }

    /**
     * 一般在这里注册component
     */
    @Override
    public void onRegisterPlugins(PluginRegistry registry) {
        GeneratedPluginRegistrant.registerWith(registry);
    }

    @Override
    public Map getContainerParams() {
        Map params = new HashMap();
        // Reads the tag set by setTabTag or setArguments; uid, token and device are fixed values.
        params.put("tag", getArguments().getString("tag"));
        //提供uid
        params.put("uid", "0");
        params.put("token", "");
        params.put("device", "android");
        return params;
    }
}
