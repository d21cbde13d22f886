/*
 * Tests the launch screen's privacy consent and its splash ads. The first test resets a static
 * WeChat app id in the share SDK so that it can show that only accepting consent sets it, and that
 * the consent dialog appears on the first launch only. The second test stores the consent flag and
 * two cached ads beforehand, then launches the screen twice and checks that a different ad is
 * shown each time.
 */
package ldq.musicguitartunerdome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;

import com.umeng.socialize.PlatformConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.base.UmInitConfig;
import ldq.musicguitartunerdome.util.SPUtils;

/** 隐私政策：同意前友盟只预初始化；启动页只问一次 */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @Test
    public void consentIsAskedOnceAndGatesFullInit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // 完整初始化才登记微信：看分享替身里的微信 appId
        Field weixin = PlatformConfig.class.getDeclaredField("weixinAppId");
        weixin.setAccessible(true);
        weixin.set(null, null);
        new UmInitConfig().UMinit(app);
        // UMinit on its own leaves the WeChat app id unset.
        assertNull(weixin.get(null));

        Activity first = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        // Nothing is started while the consent dialog is showing.
        assertEquals(null, shadowOf(first).getNextStartedActivity());
        consent.findViewById(R.id.tv_confirm).performClick();
        // Confirming stores IsAgreeReg as true in SPUtils store 5, which is the flag later
        // launches check.
        assertEquals(true, new SPUtils(app, 5).get("IsAgreeReg", false));
        // The WeChat app id appears only after the user confirms.
        assertEquals("YOUR_WECHAT_APP_ID", weixin.get(null));
        assertEquals(GuideActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        Activity second = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // The latest dialog is still the first one, which shows the second launch opened no
        // consent dialog.
        assertSame(consent, ShadowDialog.getLatestDialog());
        assertEquals(GuideActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashShowsTheCachedAdsInTurnAndLeadsToTheGuide() {
        Application app = RuntimeEnvironment.getApplication();
        SPUtils agreed = new SPUtils(app, 5);
        // Storing the consent flag ahead of time skips the dialog, so the splash ad shows at once.
        agreed.put("IsAgreeReg", true);
        agreed.commit();
        SPUtils sp = new SPUtils(app, 1);
        // Two cached ads, id 7 and id 8, for the launches to show in turn.
        sp.put("adavertising", "{\"error_code\":0,\"error_msg\":\"ok\",\"data\":[{\"id\":7,\"image\":\"https://api.example/a.png\","
                + "\"url\":\"https://app.example/page/a\"},{\"id\":8,\"image\":\"https://api.example/b.png\",\"url\":\"https://app.example/page/b\"}]}");
        sp.commit();

        // 倒计时结束进入引导页
        Activity first = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertEquals(android.view.View.VISIBLE, first.findViewById(R.id.tv_skip).getVisibility());
        assertNull(shadowOf(first).getNextStartedActivity());
        // Three seconds of main-looper time let the countdown run out.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(GuideActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // 下一次轮到第二条；点广告打开详情(不带 flag)，显示广告页，关闭后回到引导页
        Activity second = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        second.findViewById(R.id.iv_splash).performClick();
        android.content.Intent detail = shadowOf(second).getNextStartedActivity();
        assertEquals(CommonDetailaActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(8, detail.getIntExtra("id", 0));
        // The splash opens the detail page without a flag extra, so the default value 0 is read.
        assertEquals(0, detail.getIntExtra("flag", 0));
        assertTrue(second.isFinishing());
        // After two launches the stored totalCnt is 2, and the second launch showed the second ad
        // (id 8).
        assertEquals(2, sp.get("totalCnt", 0));
        Activity page = Robolectric.buildActivity(CommonDetailaActivity.class, detail).setup().get();
        // The detail page loads ad 8's url into the WebView.
        assertEquals("https://app.example/page/b", shadowOf((android.webkit.WebView) page.findViewById(R.id.rtv_common)).getLastLoadedUrl());
        page.findViewById(R.id.iv_back).performClick();
        // Going back from an ad opened on the splash screen leads to the guide screen, not to the
        // previous activity.
        assertEquals(GuideActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
