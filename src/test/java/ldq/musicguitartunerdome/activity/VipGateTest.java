/*
 * Exercises PageRouter's VIP gate and TipSettingDialog under Robolectric, on a bare host Activity
 * whose shadow records started intents and whose dialogs are read through ShadowAlertDialog. For a
 * non-VIP user with enable_permission=1, the gate shows a dialog instead of starting a page. That
 * dialog's image leads to LoginActivity until a token is stored in SPUtils store 0, and after that
 * it leads to the VIP detail page. A stored vip_state of 1, or enable_permission=0, lets the page
 * open directly.
 */
package ldq.musicguitartunerdome.activity;

import ldq.musicguitartunerdome.TestSupport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;


import ldq.musicguitartunerdome.PageRouter;
import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.custom.TipSettingDialog;
import ldq.musicguitartunerdome.util.SPUtils;

/**
 * VIP 门槛（PageRouter 的 enable_permission）与 VipDialog；权限说明 TipSettingDialog 打开本应用的设置。
 */
@RunWith(RobolectricTestRunner.class)
public class VipGateTest {

    @After
    public void settle() {
        TestSupport.settle();
    }

    @Test
    public void nonVipGateShowsVipDialogThatLeadsToLoginThenVipPage() {
        // The host is a bare Activity; its shadow records every intent started from it, so the
        // test can check what the router launched.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(PageRouter.openPageByUrl(host, "gn://earPractice?enable_permission=1"));
        // With the flag set and no VIP state, openPageByUrl still returns true, yet nothing is
        // started; the gate shows a dialog instead.
        assertNull(shadowOf(host).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        // First tap with no token stored: the dialog starts LoginActivity and stays open, so the
        // same image can be tapped again after logging in.
        dialog.findViewById(R.id.iv_vip_image).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dialog.isShowing());

        // The token is written to store 0 and committed before the second tap, so the dialog's
        // login check sees a logged-in user.
        SPUtils sp = new SPUtils(host, 0);
        sp.put("token", "seed-token-user-1");
        sp.commit();
        dialog.findViewById(R.id.iv_vip_image).performClick();
        Intent vip = shadowOf(host).getNextStartedActivity();
        assertEquals(CommonDetailaActivity.class.getName(), vip.getComponent().getClassName());
        // The VIP page opens as CommonDetailaActivity with flag 22 and the VIP page URL, and the
        // dialog is dismissed once it has started.
        assertEquals(22, vip.getIntExtra("flag", 0));
        assertEquals("https://tuner.example/page/vip-page", vip.getStringExtra("url"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void gateOpensPageForVipOrWithoutPermissionFlag() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // enable_permission=0 skips the gate and starts TrainingActivity at once.
        assertTrue(PageRouter.openPageByUrl(host, "gn://earPractice?enable_permission=0"));
        assertEquals(TrainingActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        SPUtils sp = new SPUtils(host, 0);
        // A stored vip_state of 1 passes the gate even with enable_permission=1, and no
        // AlertDialog is created anywhere in this test.
        sp.put("vip_state", 1);
        sp.commit();
        assertTrue(PageRouter.openPageByUrl(host, "gn://earPractice?enable_permission=1"));
        assertEquals(TrainingActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void permissionTipsOpenThisAppsSettings() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // actions and codes are parallel arrays. Request code 121 expects the microphone title and
        // the app-details settings action; 132 expects the unknown-sources title and the
        // unknown-app-sources action.
        String[] actions = {Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES};
        int[] codes = {121, 132};
        for (int i = 0; i < codes.length; i++) {
            new TipSettingDialog().show(host, codes[i]);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(i == 0 ? "需要麦克风权限" : "需要未知应用安装权限", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
            // Tapping go-to-settings starts the settings screen for a result, using this app's
            // package URI and the same request code, then dismisses the dialog.
            dialog.findViewById(R.id.tv_go_set).performClick();
            ShadowActivity.IntentForResult settings = shadowOf(host).getNextStartedActivityForResult();
            assertEquals(actions[i], settings.intent.getAction());
            assertEquals("package:ldq.musicguitartunerdome", settings.intent.getDataString());
            assertEquals(codes[i], settings.requestCode);
            assertFalse(dialog.isShowing());
        }
    }
}
