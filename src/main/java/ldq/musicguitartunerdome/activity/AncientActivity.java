/*
 * Collects a temperament choice (radio group, func 1–4) and a mode (spinner, type 1–11), then
 * hands the pitch calculation to JavaScript in a bundled page inside a WebView. The start button
 * checks the audio permission. toGufa then calls the page function chosen by func with the mode
 * and the saved reference pitch. The page answers through the JsInterface bridge, whose onReceive
 * opens GufaActivity with the result and closes this screen. func is shared by the request and the
 * callback, so both see the same selection.
 */
package ldq.musicguitartunerdome.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.base.BaseActivity;
import ldq.musicguitartunerdome.custom.TipSettingDialog;
import ldq.musicguitartunerdome.util.PermissonUtils;

/**
 * 古法调琴入口：选择律制(func)与调式(type)，由 index.html 算出七根弦的标准音，再进入 GufaActivity
 */
public class AncientActivity extends BaseActivity {
    /** 调式 1-11，与 GufaActivity 标题一致 */
    private static final String[] TYPES = {"正调", "慢宫调", "慢商调", "慢角调", "蕤宾调", "清商调", "侧商调", "凄凉调", "无媒调", "间弦调", "平调"};
    /** 各律制在页面中的计算函数，下标为 func-1 */
    private static final String[] FUNCS = {"HFLtoChange", "ZFLtoChange", "XFLtoChange", "ZYLtoChange"};

    private ImageView ivClose;
    private RadioGroup rgFunc;
    private Spinner spType;
    private Button btnStart;
    private WebView webView;
    /**
     * Starts at 1, and initData checks the first radio button, so the first temperament is in
     * effect before any change event.
     */
    private int func = 1;

    @Override
    public int getLayoutFile() {
        return R.layout.activity_ancient;
    }

    @Override
    public void initSetting() {
    }

    @Override
    public void initView() {
        ivClose = findViewById(R.id.iv_close);
        rgFunc = findViewById(R.id.rg_func);
        spType = findViewById(R.id.sp_type);
        btnStart = findViewById(R.id.btn_start);
        webView = findViewById(R.id.web_ancient);
        spType.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, TYPES));
        // Transparent background, so the page does not paint over the layout behind it.
        webView.setBackgroundColor(Color.argb(0, 0, 0, 0));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/index.html");
        // The page reaches onReceive through the name "android".
        webView.addJavascriptInterface(new JsInterface(), "android");
    }

    @Override
    public void initEvent() {
        ivClose.setOnClickListener(this);
        btnStart.setOnClickListener(this);
        rgFunc.setOnCheckedChangeListener((group, checkedId) -> {
            // Any id other than the three listed falls back to 1.
            func = checkedId == R.id.rb_func2 ? 2 : checkedId == R.id.rb_func3 ? 3 : checkedId == R.id.rb_func4 ? 4 : 1;
            // 新法密律不带调式(按正调 1 计算)
            spType.setEnabled(func != 3);
        });
    }

    @Override
    public void initData() {
        // Checking a button fires the change listener when the selection changes, so the spinner's
        // enabled state is set on start as well.
        rgFunc.check(R.id.rb_func1);
    }

    public class JsInterface {
        // 页面算出七根弦 [{name, rate}] 后回调
        @JavascriptInterface
        public void onReceive(String arrayToStr) {
            // Reads func and the spinner again at callback time. The type rule matches toGufa: for
            // func 3 it is always 1, otherwise spinner position + 1, so position 0 gives 1 (正调).
            startActivity(new Intent(AncientActivity.this, GufaActivity.class)
                    .putExtra("func", func)
                    .putExtra("type", func == 3 ? 1 : spType.getSelectedItemPosition() + 1)
                    .putExtra("mode", 0)
                    .putExtra("jsresult", arrayToStr));
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.btn_start:
                // 123 is the request code that onRequestPermissionsResult matches. If the
                // permission is already granted, the calculation starts at once; otherwise it
                // waits for the result.
                if (new PermissonUtils().checkAudioPermission(this, 123)) {
                    toGufa();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 123) {
            // 0 is PackageManager.PERMISSION_GRANTED; only the first requested permission is
            // checked.
            if (grantResults.length > 0 && grantResults[0] == 0) {
                toGufa();
            } else {
                // On denial, a dialog is shown instead of starting the calculation.
                new TipSettingDialog().show(this, requestCode);
            }
        }
    }

    /** 请页面按所选律制、调式与标准音 a1 计算七根弦 */
    private void toGufa() {
        // The reference pitch comes from the "setting" preferences key progress1, with 440 when
        // unset.
        int a1 = getSharedPreferences("setting", MODE_PRIVATE).getInt("progress1", 440);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // With func 2 and spinner index 2 at 440, this builds "javascript:ZFLtoChange(3,
            // 440)". The returned value is ignored, because the strings come back through
            // onReceive. Below KitKat nothing is sent, so no callback follows.
            webView.evaluateJavascript("javascript:" + FUNCS[func - 1] + "(" + (func == 3 ? 1 : spType.getSelectedItemPosition() + 1) + ", " + a1 + ")", value -> {});
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The bottom slide animation is applied on every finish, including the one after
        // onReceive.
        overridePendingTransition(R.anim.ancient_bottom_in, R.anim.ancient_bottom_out);
    }
}
