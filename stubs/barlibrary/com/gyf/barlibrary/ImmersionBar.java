// Stand-in for com.gyf.barlibrary.ImmersionBar (ImmersionBar library): own code written from the
// app's callers (base.BaseActivity). It draws the Activity's content under a transparent status
// bar, pads the given title bar by the status bar's height and sets the status bar's icon colour.
package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class ImmersionBar {
    private Activity activity;
    private View titleBar;
    private boolean darkFont;
    private float darkAlpha;
    private boolean kitkatNavigationBar = true;
    // 标题栏原来的上内边距和高度，多次 init() 时不会重复叠加状态栏高度
    private int titleBarPaddingTop = -1;
    private int titleBarHeight;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each call builds a new instance here, so settings and the saved title-bar padding are not
     * shared between calls. The library instead keeps one instance per Activity until destroy.
     */
    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    /**
     * 只影响 4.4 (API 19/20) 的半透明导航栏；更高的版本不使用它。
     */
    public ImmersionBar navigationBarWithKitkatEnable(boolean enable) {
        kitkatNavigationBar = enable;
        return this;
    }

    public ImmersionBar titleBar(View view) {
        if (view != titleBar) {
            titleBar = view;
            titleBarPaddingTop = -1;
        }
        return this;
    }

    /**
     * dark 为 true 时状态栏用深色图标；系统不支持深色图标 (API 23 以下) 时，
     * 状态栏改为按 alpha 加深的黑色，让浅色图标仍能看清。
     */
    public ImmersionBar statusBarDarkFont(boolean dark, float alpha) {
        darkFont = dark;
        darkAlpha = alpha;
        return this;
    }

    public void init() {
        if (activity == null || Build.VERSION.SDK_INT < 19) {
            return;
        }
        Window window = activity.getWindow();
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= 21) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int color = Color.TRANSPARENT;
            if (darkFont && Build.VERSION.SDK_INT < 23) {
                color = Color.argb((int) (darkAlpha * 255), 0, 0, 0);
            }
            window.setStatusBarColor(color);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (kitkatNavigationBar) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }
        if (Build.VERSION.SDK_INT >= 23) {
            if (darkFont) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        decor.setSystemUiVisibility(flags);
        fitTitleBar();
    }

    /**
     * 内容画到状态栏下面后，标题栏加上状态栏的高度，文字不被状态栏盖住。
     */
    private void fitTitleBar() {
        if (titleBar == null) {
            return;
        }
        int statusBarHeight = getStatusBarHeight();
        if (titleBarPaddingTop < 0) {
            titleBarPaddingTop = titleBar.getPaddingTop();
            ViewGroup.LayoutParams lp = titleBar.getLayoutParams();
            titleBarHeight = lp == null ? 0 : lp.height;
        }
        titleBar.setPadding(titleBar.getPaddingLeft(), titleBarPaddingTop + statusBarHeight,
                titleBar.getPaddingRight(), titleBar.getPaddingBottom());
        ViewGroup.LayoutParams lp = titleBar.getLayoutParams();
        if (lp != null && titleBarHeight > 0) {
            lp.height = titleBarHeight + statusBarHeight;
            titleBar.setLayoutParams(lp);
        }
    }

    private int getStatusBarHeight() {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public void destroy() {
        activity = null;
        titleBar = null;
    }
}
