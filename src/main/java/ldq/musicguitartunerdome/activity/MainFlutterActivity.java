/*
 * Hosts a Flutter page chosen by the 'route' intent extra inside a layout with a back button, and
 * hands the stored login token and user id to the Dart side once, at creation. The Flutter view is
 * added to a container that is revealed after a delay. A MethodChannel named by method is then
 * used to invoke a method of that same name with the credentials, and any reply is only logged.
 */
package ldq.musicguitartunerdome.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.githang.statusbar.StatusBarCompat;

import io.flutter.app.FlutterFragmentActivity;
import io.flutter.facade.Flutter;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterView;

import java.util.HashMap;
import java.util.Map;

import ldq.musicguitartunerdome.PageRouter;
import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.util.SPUtils;

public class MainFlutterActivity extends FlutterFragmentActivity implements View.OnClickListener {

    private ImageView iv_back;
    private FrameLayout container;
    public String getName = "com.guidedow.app/native_get";
    public String method = PageRouter.FLUTTER_OLD_EIGHT_URL;
    public MethodChannel channel;
    private SPUtils sp;
    private String token;
    /**
     * Holds the view created in onCreate, where a local variable of the same name is used.
     */
    public View flutterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_flutter);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.nav_bg_color), true);

        iv_back = findViewById(R.id.iv_back);
        container=findViewById(R.id.container);
        String route = getIntent().getStringExtra("route");
        FlutterView flutterView = Flutter.createView(this, getLifecycle(), route);
        this.flutterView=flutterView;
        container.addView(flutterView);
        // 1秒后显示容器
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                container.setVisibility(View.VISIBLE);
            }
        },1000);

        // The channel name and the invoked method name are both the value of method, so the Dart
        // side must listen on that channel and handle that method name.
        channel=new MethodChannel(flutterView,method);
        if (sp == null) {
            sp = new SPUtils(this, Context.MODE_PRIVATE);
        }
        // Values come back as Object, so the id must have been saved as an Integer and the token
        // as a String or these casts throw.
        int uid = (int) sp.get("id", 0);
        token = (String) sp.get("token", "");

        /*传递给flutter的数据*/
        Map<String,String> params = new HashMap<>();
        params.put("token",token);
        params.put("uid",String.valueOf(uid));
        params.put("device","android");
        // Only the key names are logged, not the token itself.
        Log.e("params", String.valueOf(params.keySet()));
        channel.invokeMethod(method, params, new MethodChannel.Result() {
            @Override
            public void success(Object o) {
                Log.i("success",String.valueOf(o));
            }

            @Override
            public void error(String s, String s1, Object o) {
                Log.i("error",String.valueOf(o));
            }

            @Override
            public void notImplemented() {
            }
        });
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Depends on sp being set in onCreate, and overwrites the token field with the value currently
     * stored.
     */
    public Boolean isLogin() {
        token = (String) sp.get("token", "");
        return !"".equals(token);
    }
}
