/*
 * Restyles a text range as a highlight, using the nav_select_color colour with no underline, while
 * its onClick does nothing.
 */
package ldq.musicguitartunerdome.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import ldq.musicguitartunerdome.R;

/**
 * 邀请提示中的高亮文字；点击由所在TextView自己的点击事件处理（打开邀请页），这里不再重复跳转
 */
public class NewClickableSpan extends ClickableSpan {
    protected Context context;

    public NewClickableSpan(Context context) {
        this.context = context;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ContextCompat.getColor(context, R.color.nav_select_color));
        // The base ClickableSpan underlines its text, so this is turned off and the colour is the
        // only mark left.
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
    }
}
