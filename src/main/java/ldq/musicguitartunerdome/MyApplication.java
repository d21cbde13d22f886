/*
 * Runs once each time the process starts and sets up shared services before any screen opens.
 * These are the HTTP helper, xUtils, a Picasso singleton, UmInitConfig and PushHelper. It also
 * sets up a FlutterBoost platform bridge that hands every Flutter page URL to PageRouter for
 * native navigation.
 */
package ldq.musicguitartunerdome;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.squareup.picasso.Picasso;
import com.taobao.idlefish.flutterboost.FlutterBoostPlugin;
import com.taobao.idlefish.flutterboost.IPlatform;

import org.xutils.x;

import ldq.musicguitartunerdome.activity.HomeActivity;
import ldq.musicguitartunerdome.base.UmInitConfig;
import ldq.musicguitartunerdome.base.okhttp.HttpUtil;

/**
 * 应用入口：网络、xUtils、友盟(同意隐私政策后才完整初始化)、推送，以及 Flutter 页面路由
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers the shared request helper here, so every later HttpUtil.api() call returns
        // this same instance.
        HttpUtil.api();
        x.Ext.init(this);
        try {
            // Picasso.get() 使用的单例，同一进程内只能设置一次
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException e) {
            // 已设置过
        }
        new UmInitConfig().UMinit(this);
        PushHelper.init(this);
        // Flutter 打开的每个页面 url 都交给 PageRouter
        FlutterBoostPlugin.init(new IPlatform() {
            @Override
            public Activity getMainActivity() {
                // Returns null when HomeActivity has not set its weak reference or the referenced
                // activity has been collected.
                return HomeActivity.sRef == null ? null : HomeActivity.sRef.get();
            }

            @Override
            public boolean startActivity(Context context, String url, int requestCode) {
                return PageRouter.openPageByUrl(context, url, requestCode);
            }
        });
    }
}
