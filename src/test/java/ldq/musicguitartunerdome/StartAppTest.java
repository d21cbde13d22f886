/*
 * A single end-to-end Robolectric walk through a first launch. The launcher intent opens
 * LoadingActivity, the privacy consent dialog is accepted, and the guide pager is paged through
 * and then tapped. HomeActivity's first-launch ad dialog is closed, and then each of the three
 * tabs is selected. Every step takes the next screen from the previous activity's next started
 * intent and builds it with start(), which also prints the screen's visible text through print()
 * and texts(). TestSupport.waitFor drives the main looper for the asynchronous steps, and settle()
 * in @After drains outstanding requests.
 */
package ldq.musicguitartunerdome;

import org.junit.After;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ldq.musicguitartunerdome.activity.GuideActivity;
import ldq.musicguitartunerdome.activity.HomeActivity;
import ldq.musicguitartunerdome.activity.LoadingActivity;
import ldq.musicguitartunerdome.fragment.FlutterFragment;
import ldq.musicguitartunerdome.fragment.MineFragment;
import ldq.musicguitartunerdome.fragment.TuneUpFragment;

/**
 * 启动命令（mvn -B test -Dtest=StartAppTest）：启动后端替身，像手机桌面一样从启动器入口打开应用，
 * 新用户同意隐私政策 → 启动页 → 翻完引导页 → 首页，打印每个界面的类名和可见文字，最后是首页的三个页签。
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {
    @After
    public void settle() {
        TestSupport.settle();
    }


    @Test
    public void firstStartReachesHomeWithThreeTabs() {
        TestSupport.startServer();
        Context app = RuntimeEnvironment.getApplication();
        // 桌面：向包管理器查询 MAIN/LAUNCHER 入口
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity loading = start(launch);
        assertEquals(LoadingActivity.class, loading.getClass());

        // 新用户同意隐私政策
        Dialog consent = ShadowDialog.getLatestDialog();
        print("对话框", consent.getWindow().getDecorView());
        System.out.println("  -> 确定");
        consent.findViewById(R.id.tv_confirm).performClick();
        assertFalse(consent.isShowing());
        // The splash screen finishes only after consent and its own posted work, so the test waits
        // on isFinishing rather than asserting at once.
        TestSupport.waitFor(loading::isFinishing);

        // 启动页之后是引导页：逐页翻到最后一页，触摸最后一页进入首页
        Activity guide = start(shadowOf(loading).getNextStartedActivity());
        assertEquals(GuideActivity.class, guide.getClass());
        ViewPager pager = guide.findViewById(R.id.guide_vp);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            // With an always-true condition, waitFor skips its loop and only idles the main looper
            // once. This runs the work posted by the page change.
            TestSupport.waitFor(() -> true);
            System.out.println("  引导页 " + (i + 1) + "/" + pager.getAdapter().getCount());
        }
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent. The assertion shows that this single touch on the last page is
        // enough to finish the guide.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pager.getWidth() / 2f, pager.getHeight() / 2f, 0));
        assertTrue(guide.isFinishing());

        HomeActivity home = (HomeActivity) start(shadowOf(guide).getNextStartedActivity());
        // 首次启动的弹窗广告：1 秒后出现关闭按钮
        TestSupport.waitFor(() -> popup() != null);
        Dialog ad = popup();
        assertEquals(View.GONE, ad.findViewById(R.id.iv_close_dialog).getVisibility());
        // The close button is GONE before this point, so advancing the clock by exactly 1 s is
        // what makes it visible.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, ad.findViewById(R.id.iv_close_dialog).getVisibility());
        print("弹窗广告", ad.getWindow().getDecorView());
        ad.findViewById(R.id.iv_close_dialog).performClick();
        assertFalse(ad.isShowing());

        // 首页的三个页签
        int[] tabs = {R.id.rb_btn1, R.id.rb_btn2, R.id.rb_btn3};
        Class<?>[] expected = {FlutterFragment.class, TuneUpFragment.class, MineFragment.class};
        ViewPager viewPager = home.findViewById(R.id.viewpager);
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            TestSupport.waitFor(() -> true);
            // The fragment is chosen by the class expected at the ViewPager's current item, not by
            // the tab index. Comparing it with expected[i] therefore checks that clicking tab i
            // moved the pager to page i.
            Fragment page = home.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f.getClass() == expected[viewPager.getCurrentItem()]).findFirst().get();
            assertEquals(expected[i], page.getClass());
            print("页签 " + (i + 1) + " " + page.getClass().getSimpleName(), page.getView());
            if (i == 0) assertTrue(texts(page.getView()).toString().contains("gf://indexPage"));
        }
    }

    /** 像系统一样按 Intent 创建界面并显示，然后打印它 */
    private static Activity start(Intent intent) {
        Activity activity;
        try {
            // Resolves the activity class from the intent's component name and runs the full
            // setup() lifecycle with that intent. A missing class becomes an AssertionError, so
            // callers need no throws clause.
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // Idles the main looper so that work posted during setup, such as dialogs, runs before the
        // screen is printed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        print("界面 " + activity.getClass().getName(), activity.getWindow().getDecorView());
        return activity;
    }

    /** 正在显示的首页弹窗广告 */
    public static Dialog popup() {
        // A dialog counts as the ad only when it is showing and contains iv_bgpic. popup() returns
        // null until then, and the waitFor condition relies on that.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.iv_bgpic) != null) return d;
        }
        return null;
    }

    private static void print(String title, View root) {
        System.out.println("== " + title);
        for (String s : texts(root)) System.out.println("  " + s);
    }

    /** 视图树中正在显示的文字（TextView 的文字，图片按钮的说明） */
    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped entirely.
        if (root == null || !root.isShown()) return out;
        // Non-empty text takes priority over the content description. Newlines become " | " so
        // that each entry prints on one line.
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            out.add(((TextView) root).getText().toString().replace("\n", " | "));
        } else if (root.getContentDescription() != null) {
            out.add("[" + root.getContentDescription() + "]");
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }
}
