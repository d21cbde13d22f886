/*
 * Hosts a FlutterBoost page registered under PageRouter.FLUTTER_ALL_ALBUM. In onCreate it reads
 * the stored user id, token and url, and takes the "id" extra from the launching intent.
 * getContainerParams then passes the id, uid and token, plus a fixed "android" device tag, to the
 * Flutter page.
 */
package ldq.musicguitartunerdome.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.githang.statusbar.StatusBarCompat;
import com.taobao.idlefish.flutterboost.containers.BoostFlutterActivity;

import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.HashMap;
import java.util.Map;

import ldq.musicguitartunerdome.PageRouter;
import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.util.SPUtils;

public class FlutterAllAlbumActivity extends BoostFlutterActivity {
    private SPUtils sp;
    private int uid;
    private String token,url;
    private int id;
    @Override
    public Map getContainerParams() {
        // The Flutter side receives these keys; id is 0 when the intent had no "id" extra, and uid
        // and token are 0 and "" when nothing is stored.
        Map params = new HashMap();
        params.put("id",id);
        params.put("uid",uid);
        params.put("token",token);
        params.put("device","android");
        return params;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar();

        // Reads the same store as the other screens, with defaults so a logged-out user yields uid
        // 0 and an empty token.
        sp=new SPUtils(this,0);
        uid = (int) sp.get("id",0);
        token = (String)sp.get("token","");
        url = (String)sp.get("url","");


        Intent intent = getIntent();
        //获取传递的参数
        id = intent.getIntExtra("id", 0);
    }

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
        // Results from launched activities are only logged and never forwarded to the Flutter
        // page.
        Log.i("FlutterAllAlbum","OnAvtivityResult");

    }

    protected void setStatusBar() {
        StatusBarCompat.setStatusBarColor(getActivity(), getResources().getColor(R.color.nav_bg_color),true);
    }


    @Override
    public String getContainerName() {
        // This route name selects which Flutter page the container shows.
        return PageRouter.FLUTTER_ALL_ALBUM;
    }
}
