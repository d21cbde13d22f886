/*
 * Offers three training modes. Modes 1 and 2 ask a local web page to compute a result from the
 * stored progress value and then forward that result, together with the mode, to
 * TrainingZhunActivity; mode 3 opens TrainingZhunActivity directly. A button tap records the mode
 * in func, and the audio permission is then checked under request code 123. Once the permission is
 * held, toActivity either calls a script function in the page or starts the next screen. The page
 * reports back through JsInterface.onReceive, registered under the name android, so func must
 * still hold the chosen mode when that callback fires.
 */
package ldq.musicguitartunerdome.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.githang.statusbar.StatusBarCompat;

import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.base.BaseActivity;
import ldq.musicguitartunerdome.custom.TipSettingDialog;
import ldq.musicguitartunerdome.custom.Utils;
import ldq.musicguitartunerdome.util.PermissonUtils;

public class TrainingActivity extends BaseActivity {
    private ImageView ivBack,ivBtnHui,ivBtnZhun,ivBtnShier;

    private WebView webView;
    private int func = 1;// selected training mode: 1, 2 or 3

    private int progress;

    @Override
    public void initSetting() {
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.nav_bg_color), true);
    }

    @Override
    public void initView() {
        ivBack = findViewById(R.id.iv_back);
        ivBtnHui = findViewById(R.id.iv_btn_hui);
        ivBtnZhun = findViewById(R.id.iv_btn_zhun);
        ivBtnShier = findViewById(R.id.iv_btn_shier);

        ivBack.setOnClickListener(this);
        ivBtnHui.setOnClickListener(this);
        ivBtnZhun.setOnClickListener(this);
        ivBtnShier.setOnClickListener(this);

        // Read once when the view is built, with 440 used when nothing is stored; the value
        // becomes the second argument of the page function.
        progress = getSharedPreferences("setting", MODE_PRIVATE).getInt("progress1", 440);
        initWebview();
    }

    @Override
    public void initEvent() {

    }

    @Override
    public void initData() {
        
    }
    
    private void initWebview(){
        webView = findViewById(R.id.webView);
        WebSettings settings=webView.getSettings();

        settings.setDefaultTextEncodingName("utf-8");
        // A fully transparent background lets the activity layout show behind the page.
        webView.setBackgroundColor(Color.argb(0, 0, 0, 0));

        // Script has to be enabled for the page functions and evaluateJavascript to run.
        settings.setJavaScriptEnabled(true);

        webView.loadUrl("file:///android_asset/index.html");
        webView.addJavascriptInterface(new JsInterface(),"android");
    }

    /**
     * Methods marked with JavascriptInterface run on the WebView's own background thread rather
     * than the main thread; onReceive only reads func and starts an activity.
     */
    public class JsInterface{

        // called from the page's script with its result
        @JavascriptInterface
        public void onReceive(String arrayToStr) {
            startActivity(new Intent(TrainingActivity.this, TrainingZhunActivity.class)
                    .putExtra("func", func)
                    .putExtra("jsresult", arrayToStr)
            );
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are handled only when Utils.isFastClick returns true; all other taps are ignored.
        if (Utils.isFastClick()) {
            switch (v.getId()){
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.iv_btn_hui:
                    startXl(1);
                    break;
                case R.id.iv_btn_zhun:
                    startXl(2);
                    break;
                case R.id.iv_btn_shier:
                    startXl(3);
                    break;

            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            switch (requestCode) {
                case 123:
                    if(grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED){
                        boolean must = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
                        if (!must){
                            // user chose not to be asked again, point to the settings
                            new TipSettingDialog().show(this, requestCode);
                        }
                    }else{
                        toActivity();
                    }
                    break;

            }
        }
    }

    private void startXl(int type){
        // func is set before the permission check so that toActivity, when it is called later from
        // onRequestPermissionsResult, still uses this mode.
        func = type;
        PermissonUtils pu = new PermissonUtils();
        // 123 must match the case in onRequestPermissionsResult.
        if(pu.checkAudioPermission(this,123)){
            toActivity();
        }
    }

    private void toActivity(){
        String js = null;
        if (1 == func){
            js = "HFLtoChange";
        }else if (2 == func){
            js = "ZFLtoChange";
        }else if (3 == func){
            startActivity(new Intent(this, TrainingZhunActivity.class)
                    .putExtra("func", func)
            );

            return;
        }
        // the page answers through window.android.onReceive
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // With mode 1 and the default progress this runs HFLtoChange(1, 440). The return value
            // is ignored because the result comes back through onReceive, and below KitKat no call
            // is made at all.
            webView.evaluateJavascript("javascript:"+js+"(1, "+progress+")", value -> {});
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyWebView();
    }

    public void destroyWebView() {
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            // The page is blanked and the view is detached from its parent before destroy, and the
            // field is set to null so a second call does nothing.
            webView.loadUrl("about:blank");
            webView.freeMemory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public int getLayoutFile() {
        return R.layout.activity_training;
    }
}
