/*
 * Clickable text span that, when tapped, starts CommonDetailaActivity with a flag and page address
 * chosen by the type given at construction.
 */
package ldq.musicguitartunerdome.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import ldq.musicguitartunerdome.activity.CommonDetailaActivity;

/**
 * 《用户协议》《隐私政策》链接，高亮同邀请提示：type 1 用户协议（详情页flag 19），type 2 隐私政策（详情页flag 20）
 */
public class MyClickableSpan extends NewClickableSpan {
    public static final String AGREEMENT_URL = "https://app.example/page/agreement";
    public static final String PRIVACY_URL = "https://app.example/page/privacy";

    private int type;

    public MyClickableSpan(Context context, int type) {
        super(context);
        this.type = type;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(context, CommonDetailaActivity.class);
        // Any type other than 1, such as 0 or 3, opens the privacy page with flag 20.
        if (type == 1) {
            intent.putExtra("flag", 19).putExtra("url", AGREEMENT_URL);
        } else {
            intent.putExtra("flag", 20).putExtra("url", PRIVACY_URL);
        }
        context.startActivity(intent);
    }
}
