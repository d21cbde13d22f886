/*
 * Drives the Flutter home tab and the old-eight page by playing the Dart side of their method
 * channels, then checks which native page each call opens and which event strings come back to
 * Dart. Calls go in through DartSide.invoke on a get channel. Native results arrive as started
 * intents and are fed back with receiveResult. Replies are read from the post channel once
 * DartSide.listen has subscribed. Store 0 of SPUtils is shared state: the uid and token it holds
 * when the page opens or when a login returns are what Dart receives.
 */
package ldq.musicguitartunerdome.flutter;

import org.junit.After;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import io.flutter.plugin.common.DartSide;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ldq.musicguitartunerdome.PageRouter;
import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.TestSupport;
import ldq.musicguitartunerdome.activity.AncientActivity;
import ldq.musicguitartunerdome.activity.FlutterPageActivity;
import ldq.musicguitartunerdome.activity.FlutterShareActivity;
import ldq.musicguitartunerdome.activity.HomeActivity;
import ldq.musicguitartunerdome.activity.LoginActivity;
import ldq.musicguitartunerdome.activity.PayActivity;
import ldq.musicguitartunerdome.fragment.FlutterFragment;
import ldq.musicguitartunerdome.util.SPUtils;
import ldq.musicguitartunerdome.wxapi.WXEntryActivity;

/**
 * Flutter 首页 Tab 与古八音页：由测试扮演 Dart 一侧调用原生通道，检查打开的页面与回给 Dart 的事件。
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterPagesTest {
    @After
    public void settle() {
        TestSupport.settle();
    }

    /**
     * Every invoke passes this Result, which drops success and error replies because the tests
     * check started intents and events instead; notImplemented throws, so a method the native side
     * does not handle fails the test at once.
     */
    static final MethodChannel.Result IGNORED = new MethodChannel.Result() {
        @Override
        public void success(Object result) {
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
        }

        @Override
        public void notImplemented() {
            throw new AssertionError("no handler");
        }
    };

    @Test
    public void homeTabClassTunerOpensVipDialogOrAncient() {
        TestSupport.startServer();
        // setup() runs the activity through create, start and resume, so the tab fragment is
        // attached and has already made its startup calls before the loop looks for it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        FlutterFragment tab = null;
        // If several FlutterFragment instances are attached, the loop keeps the last one; with
        // none, tab stays null and the next assertion throws.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FlutterFragment) tab = (FlutterFragment) f;
        }
        String channel = "com.guidedow.app/native_get";
        // The first native call the home page makes on start is showClassTuner, recorded before
        // any test input.
        assertEquals("mc://showClassTuner", DartSide.nativeCalls(tab.getBoostFlutterView(), channel).get(0).method);
        // The view's text shows the URL the tab loaded; the loop after this line drains every
        // intent started during startup, so later getNextStartedActivity checks see only what the
        // test itself triggers.
        assertTrue(tab.getBoostFlutterView().getText().toString().startsWith("Flutter: gf://indexPage"));
        while (shadowOf(home).getNextStartedActivity() != null) ;

        // 非 VIP 且页面要求权限：弹 VIP 对话框，不进古法调琴
        DartSide.invoke(tab.getBoostFlutterView(), channel, "mc://showClassTuner",
                new HashMap<>(Collections.singletonMap("enable_permission", 1)), IGNORED);
        // With enable_permission set to 1 and no VIP state written, the VIP dialog shows, found by
        // its image view, and no activity is started.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.iv_vip_image));
        assertNull(shadowOf(home).getNextStartedActivity());

        // Null arguments carry no permission flag, so the same method goes straight to
        // AncientActivity with its bottom-in enter animation.
        DartSide.invoke(tab.getBoostFlutterView(), channel, "mc://showClassTuner", null, IGNORED);
        assertEquals(AncientActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(R.anim.ancient_bottom_in, shadowOf(home).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void oldEightLoginPayAndShareAnswerDart() {
        TestSupport.startServer();
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The id and token are committed before the page opens, so the URL parameters the page
        // shows include uid=42 and token=t42 next to the route's own id and from.
        SPUtils sp0 = new SPUtils(app, 0);
        sp0.put("id", 42);
        sp0.put("token", "t42");
        sp0.commit();
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        // The router only starts an intent from the launcher; the Flutter page is then built from
        // that intent by hand.
        assertTrue(PageRouter.openPageByUrl(launcher, "flutterbus://oldEight?id=3&index=1&from=album"));
        Intent open = shadowOf(launcher).getNextStartedActivity();
        FlutterPageActivity page = Robolectric.buildActivity(FlutterPageActivity.class, open).setup().get();
        String text = page.getBoostFlutterView().getText().toString();
        assertTrue(text, text.contains("uid=42") && text.contains("token=t42") && text.contains("id=3") && text.contains("from=album"));
        // Calls go out on the get channel and events come back on the post channel.
        String get = "com.guidedow.app/native_get_oldeigth", post = "com.guidedow.app/native_post_oldeigth";
        // Dart 还没监听事件流时付款返回：不回报，也不崩溃
        DartSide.invoke(page.getBoostFlutterView(), get, "mc://showRecharge", null, IGNORED);
        // This first recharge returns while Dart has no listener, and it adds nothing to the event
        // list; that is why the final assertion finds exactly three events with a single
        // payResult.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // Subscribes to the post channel's event stream; events sent from here on are recorded.
        assertTrue(DartSide.listen(page.getBoostFlutterView(), post, null));

        // 登录往返：登录页写入 SP0 后返回，Dart 收到新的 uid/token
        DartSide.invoke(page.getBoostFlutterView(), get, "mc://needLogin", null, IGNORED);
        Intent login = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The new id and token are written before the login result is delivered, so the
        // loginResult event carries 43 and t43, not the values the page opened with.
        sp0.put("id", 43);
        sp0.put("token", "t43");
        sp0.commit();
        shadowOf(page).receiveResult(login, Activity.RESULT_OK, null);

        DartSide.invoke(page.getBoostFlutterView(), get, "mc://showRecharge", null, IGNORED);
        Intent pay = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // RESULT_OK from PayActivity becomes payResult?status=1.
        shadowOf(page).receiveResult(pay, Activity.RESULT_OK, null);

        // 分享往返：存储权限 → 海报页 → 微信回调广播 → Dart
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Map<String, Object> args = new HashMap<>();
        args.put("sid", 5);
        args.put("mid", 2);
        DartSide.invoke(page.getBoostFlutterView(), get, "mc://needShare", args, IGNORED);
        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals(FlutterShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(5, share.getIntExtra("sid", 0));
        assertEquals(2, share.getIntExtra("mid", 0));
        // A WeChat response with errCode 0, passed to WXEntryActivity.onResp, is what turns into
        // shareResult?status=1 with the sid given to needShare.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = 0;
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
        // The share event arrives asynchronously, so the test waits until three events are
        // recorded.
        TestSupport.waitFor(() -> DartSide.events(page.getBoostFlutterView(), post).size() == 3);
        app.sendBroadcast(new Intent("sample.broadcast.action"));// 不带 status 的广播被忽略
        // Idling the main looper delivers the status-less broadcast before the final check, so any
        // event it caused would show up there.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("ec://loginResult?uid=43&token=t43&device=android",
                "ec://payResult?status=1", "ec://shareResult?status=1&sid=5"), DartSide.events(page.getBoostFlutterView(), post));
    }
}
