// Stand-in for FlutterBoost's BoostFlutterActivity: a container Activity whose Flutter page is a
// placeholder BoostFlutterView naming the container's URL and params; the view is the messenger
// that the subclass opens its channels on.
package com.taobao.idlefish.flutterboost.containers;

import android.app.Activity;
import android.os.Bundle;

import com.taobao.idlefish.flutterboost.BoostFlutterView;
import com.taobao.idlefish.flutterboost.FlutterBoostPlugin;

import io.flutter.app.FlutterActivity;
import io.flutter.plugin.common.PluginRegistry;

import java.util.Map;

public abstract class BoostFlutterActivity extends FlutterActivity {
    private BoostFlutterView boostFlutterView;

    public abstract String getContainerName();

    public abstract Map getContainerParams();

    public abstract void onRegisterPlugins(PluginRegistry registry);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boostFlutterView = new BoostFlutterView(this);
        setContentView(boostFlutterView);
        onRegisterPlugins(this);
    }

    /** Params are read here, after the subclass's onCreate has filled them. */
    @Override
    protected void onResume() {
        super.onResume();
        boostFlutterView.showPage(getContainerName(), getContainerParams());
        FlutterBoostPlugin.containerShown(this);
    }

    public Activity getActivity() {
        return this;
    }

    public BoostFlutterView getBoostFlutterView() {
        return boostFlutterView;
    }
}
