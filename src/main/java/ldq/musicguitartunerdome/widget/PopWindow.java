/*
 * Builds a bottom menu in code: a vertical root holding a column of added option buttons above a
 * separate cancel button. Showing it dims the whole Activity window through the window's alpha
 * attribute. The dismiss listener puts the alpha back to 1 however the popup closes, whether by
 * cancel, an outside tap, back, or an option calling dismiss.
 */
package ldq.musicguitartunerdome.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 底部弹出的选项菜单：按添加顺序列出按钮，最后是“取消”；显示时宿主窗口变暗
 */
public class PopWindow extends PopupWindow {

    private Activity activity;
    private LinearLayout buttonLayout;

    public PopWindow(Activity activity) {
        // Full width and content height, so the menu spans the screen and is as tall as its
        // buttons.
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.activity = activity;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.parseColor("#EEEEEE"));
        buttonLayout = new LinearLayout(activity);
        buttonLayout.setOrientation(LinearLayout.VERTICAL);
        root.addView(buttonLayout);
        TextView cancel = createButton("取消");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The gap above cancel shows the root's grey background, which sets cancel apart from the
        // options.
        params.topMargin = dp(8);
        root.addView(cancel, params);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(root);
        // Focusable, outside-touchable and with a background drawable set, the popup can be closed
        // by the back key or a tap outside. The transparent drawable adds no visible frame.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setAlpha(1f);
            }
        });
    }

    /**
     * 添加一个选项，点击后执行listener（由listener自己决定是否dismiss）
     */
    public void addButton(String text, View.OnClickListener listener) {
        TextView button = createButton(text);
        button.setOnClickListener(listener);
        // A 1 px divider goes before every button except the first, so N options get N minus 1
        // dividers and none at the edges.
        if (buttonLayout.getChildCount() > 0) {
            // 选项之间的分割线
            View line = new View(activity);
            line.setBackgroundColor(Color.parseColor("#DDDDDD"));
            buttonLayout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        buttonLayout.addView(button);
    }

    /**
     * 在宿主窗口底部显示
     */
    public void showAtLocation() {
        // The window is dimmed before showing, and the dismiss listener set in the constructor is
        // what undoes it.
        setAlpha(0.5f);
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private TextView createButton(String text) {
        TextView button = new TextView(activity);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.parseColor("#333333"));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setBackgroundColor(Color.WHITE);
        button.setPadding(0, dp(14), 0, dp(14));
        return button;
    }

    private void setAlpha(float alpha) {
        // The alpha applies to the Activity's whole window, so everything behind the popup fades
        // to half.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    private int dp(int value) {
        // Converts dp to px and truncates: dp(14) is 28 px at density 2.0 and 21 px at 1.5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }
}
