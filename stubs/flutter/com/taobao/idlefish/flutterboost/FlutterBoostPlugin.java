// Stand-in for FlutterBoost's FlutterBoostPlugin: keeps the IPlatform the Application registers
// and the container last shown, and carries Dart's "open page URL" (openPage) to the platform.
package com.taobao.idlefish.flutterboost;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

public final class FlutterBoostPlugin {
    private static IPlatform platform;
    private static WeakReference<Activity> current = new WeakReference<>(null);
    private static Context appContext;

    private FlutterBoostPlugin() {
    }

    public static void init(IPlatform platform) {
        FlutterBoostPlugin.platform = platform;
    }

    /** Called by the containers when they come to the front. */
    public static void containerShown(Activity activity) {
        current = new WeakReference<>(activity);
        appContext = activity.getApplicationContext();
    }

    /**
     * What Dart's "open page URL" does: the params are appended as the URL's query, and the URL goes
     * to the platform with the current container's activity, else the main activity, else the
     * application. False when nothing handled it.
     */
    public static boolean openPage(String url, Map params, int requestCode) {
        if (platform == null) {
            return false;
        }
        StringBuilder page = new StringBuilder(url);
        if (params != null) {
            for (Object key : params.keySet()) {
                page.append(page.indexOf("?") < 0 ? '?' : '&').append(key).append('=').append(params.get(key));
            }
        }
        Context context = current.get();
        if (context == null || ((Activity) context).isFinishing()) {
            context = platform.getMainActivity();
        }
        if (context == null) {
            context = appContext;
        }
        return context != null && platform.startActivity(context, page.toString(), requestCode);
    }
}
