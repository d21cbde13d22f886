package ldq.musicguitartunerdome.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.activity.CommonDetailaActivity;

/**
 * 《用户协议》《隐私政策》链接：type 1 用户协议（详情页flag 19），type 2 隐私政策（详情页flag 20）
 */
public class MyClickableSpan extends ClickableSpan {
    public static final String AGREEMENT_URL = "https://app.example/page/agreement";
    public static final String PRIVACY_URL = "https://app.example/page/privacy";

    private Context context;
    private int type;

    public MyClickableSpan(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ContextCompat.getColor(context, R.color.nav_select_color));
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(context, CommonDetailaActivity.class);
        if (type == 1) {
            intent.putExtra("flag", 19).putExtra("url", AGREEMENT_URL);
        } else {
            intent.putExtra("flag", 20).putExtra("url", PRIVACY_URL);
        }
        context.startActivity(intent);
    }
}
