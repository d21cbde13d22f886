/*
 * Shows one of five web pages: the flag extra, 1 to 5, picks the title and becomes the id in the
 * page address, while any other value returns before the view is set up or loaded. The back button
 * finishes the activity.
 */
package ldq.musicguitartunerdome.activity;

import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;

import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.base.BaseActivity;
import ldq.musicguitartunerdome.widget.RichTextView;

public class RuleActivity extends BaseActivity {

    private ImageView iv_back;
    private RichTextView rtv_rlue;
    private TextView tv_title;
    /**
     * %1$s takes the page id and %2$s the type, which is always 1 here.
     */
    private String url = "https://app.example/page/article?id=%1$s&type=%2$s";
    private int id;


    @Override
    public void initSetting() {
        StatusBarCompat.setStatusBarColor(RuleActivity.this, getResources().getColor(R.color.nav_bg_color), true);
    }

    @Override
    public int getLayoutFile() {
        return R.layout.activity_rule;
    }

    @Override
    public void initView() {
        rtv_rlue = findViewById(R.id.rtv_rlue);
        tv_title = findViewById(R.id.tv_title);
        iv_back = findViewById(R.id.iv_back);

    }

    @Override
    public void initEvent() {
        iv_back.setOnClickListener(this);
    }


    @Override
    public void initData() {
        // Defaults to 0 when the extra is absent, which hits the early return below.
        id = intent.getIntExtra("flag", 0);
        if (id == 1){
            tv_title.setText("关于我们");
        }else if (id == 2){
            tv_title.setText("积分规则");
        }else if (id == 3){
            tv_title.setText("调音教程");
        }else if (id == 4){
            tv_title.setText("节拍教程");
        }else if (id == 5){
            tv_title.setText("金币说明");
        }else {
            return;
        }
        rtv_rlue.getSettings().setBuiltInZoomControls(true);
        rtv_rlue.getSettings().setDisplayZoomControls(false);
        rtv_rlue.getSettings().setDomStorageEnabled(true);
        rtv_rlue.getSettings().setUseWideViewPort(true);
        rtv_rlue.getSettings().setJavaScriptEnabled(true);
        rtv_rlue.getSettings().setBlockNetworkImage(false);
        // The mixed content setting exists only from API 21; this value blocks insecure resources
        // on a secure page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rtv_rlue.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        rtv_rlue.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        rtv_rlue.setWebChromeClient(new WebChromeClient());
        rtv_rlue.setWebViewClient(new WebViewClient());
        rtv_rlue.getSettings().setDefaultTextEncodingName("UTF-8");
        //允许加载图片
        rtv_rlue.getSettings().setBlockNetworkImage(false);
        // 允许Javascript执行
        rtv_rlue.getSettings().setJavaScriptEnabled(true);
        // For flag 4 the address gets id 4 and type 1.
        rtv_rlue.loadUrl(String.format(url, String.valueOf(id), String.valueOf(1)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
