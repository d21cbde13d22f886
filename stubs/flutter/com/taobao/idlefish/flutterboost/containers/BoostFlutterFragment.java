// Stand-in for FlutterBoost's BoostFlutterFragment: a container support Fragment whose view is a
// placeholder BoostFlutterView naming the container's URL and params; the view is the messenger
// that the subclass opens its channels on.
package com.taobao.idlefish.flutterboost.containers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.idlefish.flutterboost.BoostFlutterView;
import com.taobao.idlefish.flutterboost.FlutterBoostPlugin;

import io.flutter.plugin.common.PluginRegistry;

import java.util.Map;

public abstract class BoostFlutterFragment extends Fragment implements PluginRegistry {
    private BoostFlutterView boostFlutterView;

    public abstract String getContainerName();

    public abstract Map getContainerParams();

    public abstract void onRegisterPlugins(PluginRegistry registry);

    public abstract void destroyContainer();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boostFlutterView = new BoostFlutterView(inflater.getContext());
        boostFlutterView.showPage(getContainerName(), getContainerParams());
        onRegisterPlugins(this);
        return boostFlutterView;
    }

    @Override
    public void onResume() {
        super.onResume();
        boostFlutterView.showPage(getContainerName(), getContainerParams());
        FlutterBoostPlugin.containerShown(getActivity());
    }

    @Override
    public void onDestroy() {
        destroyContainer();
        super.onDestroy();
    }

    public BoostFlutterView getBoostFlutterView() {
        return boostFlutterView;
    }
}
