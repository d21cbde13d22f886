// Stand-in for FlutterBoost's IPlatform: what the Application hands to FlutterBoostPlugin.init so
// that pages opened from Dart reach the app's router.
package com.taobao.idlefish.flutterboost;

import android.app.Activity;
import android.content.Context;

public interface IPlatform {
    Activity getMainActivity();

    boolean startActivity(Context context, String url, int requestCode);
}
