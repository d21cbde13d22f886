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
        assertNull(weixin.get(null));

        Activity first = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertEquals(null, shadowOf(first).getNextStartedActivity());
        consent.findViewById(R.id.tv_confirm).performClick();
        assertEquals(true, new SPUtils(app, 5).get("IsAgreeReg", false));
        assertEquals("YOUR_WECHAT_APP_ID", weixin.get(null));
        assertEquals(GuideActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        Activity second = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertSame(consent, ShadowDialog.getLatestDialog());
        assertEquals(GuideActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }
}
