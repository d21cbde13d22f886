// Stand-in for FlutterBoost's BoostFlutterView: the placeholder FlutterView of a Boost container.
package com.taobao.idlefish.flutterboost;

import android.content.Context;

import io.flutter.view.FlutterView;

public class BoostFlutterView extends FlutterView {
    public BoostFlutterView(Context context) {
        super(context);
    }
}
