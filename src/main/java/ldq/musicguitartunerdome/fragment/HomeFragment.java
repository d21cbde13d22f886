/*
 * Embeds a Flutter home page inside the container of fragment_home, using the same channel names
 * as FlutterFragment; the page is created with Flutter.createView and tied to this fragment's
 * lifecycle. initView builds the view and registers a method handler that opens the tuner screen.
 * It also stores the event sink when Flutter listens and calls the tuner method on the Flutter
 * side once. sRef tracks the latest instance, so only that instance's view teardown clears the
 * static sink, and the remaining BaseFragment hooks are empty.
 */
package ldq.musicguitartunerdome.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import io.flutter.facade.Flutter;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.lang.ref.WeakReference;

import ldq.musicguitartunerdome.PageRouter;
import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.activity.AncientActivity;
import ldq.musicguitartunerdome.base.BaseFragment;

public class HomeFragment extends BaseFragment {
    private String getName = "com.guidedow.app/native_get";
    private String postName = "com.guidedow.app/native_post";
    /**
     * Kept apart from FlutterFragment's static sink; holds the sink of the last listener here,
     * until its stream is cancelled or the latest fragment's view is destroyed.
     */
    public static EventChannel.EventSink eventSinks;
    public MethodChannel channel;
    public EventChannel eventChannel = null;
    public  final String FLUTTER_CLASS_TUNER_URL = "mc://showClassTuner";

    private FrameLayout container;
    public View flutterView;
    /**
     * A weak reference, so the static field does not keep a destroyed fragment alive; initView
     * sets it to each new instance.
     */
    public static WeakReference<HomeFragment> sRef;
    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Swaps whatever is in R.id.container for the given fragment through this fragment's
     * FragmentManager; commit schedules the change rather than running it at once.
     */
    public void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    @Override
    public int getLayoutFile() {
        return R.layout.fragment_home;
    }

    @Override
    public void initView() {
        container = (FrameLayout) findViewById(R.id.container);
        sRef = new WeakReference<>(this);
         flutterView = Flutter.createView(getActivity(), getLifecycle(), PageRouter.FLUTTER_HOME_PAGE_URL);
        container.addView(flutterView);
        // The view from createView is cast to BinaryMessenger so that both channels talk to this
        // Flutter view.
        channel = new MethodChannel((BinaryMessenger) flutterView, getName);
        // 注册消息监听
        channel.setMethodCallHandler((call, result) -> {
            switch (call.method) {
                case FLUTTER_CLASS_TUNER_URL:
                    // context must be an Activity here, because the cast below applies the bottom
                    // slide animations to it; other method names are ignored.
                    context.startActivity(new Intent(context, AncientActivity.class));
                    ((Activity)context).overridePendingTransition(R.anim.ancient_bottom_in, R.anim.ancient_bottom_out);
                    break;
            }
        });
         eventChannel = new EventChannel((BinaryMessenger) flutterView, postName);
        eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                eventSinks = events;
            }

            @Override
            public void onCancel(Object arguments) {
                eventSinks = null;
            }
        });
         // Called once per initView; every reply from Flutter is ignored.
         channel.invokeMethod(FLUTTER_CLASS_TUNER_URL, null, new MethodChannel.Result() {
            @Override
            public void success(Object o) {

            }

            @Override
            public void error(String s, String s1, Object o) {

            }

            @Override
            public void notImplemented() {

            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the latest instance clears the sink, so destroying an older fragment's view cannot
        // wipe a sink set by a newer one.
        if (sRef != null && sRef.get() == this) {
            eventSinks = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
