/*
 * Tests the home screen's popup ad for logged-out and logged-in users, the caching of image and
 * video ads, and the double back press that exits. Each test builds a fresh HomeActivity with
 * Robolectric against the server that TestSupport starts before each test. Ad replies arrive
 * asynchronously, so tests wait with TestSupport.waitFor on a visible effect. After each test
 * TestSupport.settle runs. Tests that swap the static OkHttp client or the security manager
 * restore the original in a finally block, so later tests are not affected.
 */
package ldq.musicguitartunerdome.activity;

import org.junit.After;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.StartAppTest;
import ldq.musicguitartunerdome.TestSupport;
import ldq.musicguitartunerdome.base.okhttp.BaseHttpHelper;
import ldq.musicguitartunerdome.util.SPUtils;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** 首页：弹窗广告（登录与未登录）、广告缓存只在成功回复时写入、连按两次返回退出 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Runs after every test so work left over from one test does not reach the next.
     */
    @After
    public void settle() {
        TestSupport.settle();
    }


    @Before
    public void setUp() {
        // The server has to be running before any activity is built, because the home screen
        // requests its ads during setup.
        TestSupport.startServer();
        // 不是第一次启动：未登录时弹窗不可关闭
        SPUtils sp1 = new SPUtils(RuntimeEnvironment.getApplication(), 1);
        // Writes to SPUtils store 1, which is the same store where the ad cache is later read.
        sp1.put("isFirstStart", false);
        sp1.commit();
    }

    /** 等弹窗广告出现，再过 1 秒 */
    private static Dialog popup() {
        // StartAppTest.popup() returns null until the popup dialog exists, so the wait ends as
        // soon as the ad reply has been handled.
        TestSupport.waitFor(() -> StartAppTest.popup() != null);
        Dialog dialog = StartAppTest.popup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return dialog;
    }

    @Test
    public void popupLoggedOutAsksForLoginAndClosesOnSuccess() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Dialog dialog = popup();
        // With no token stored, the close icon is hidden and the dialog cannot be cancelled, so
        // the user can only tap the ad.
        assertEquals(View.GONE, dialog.findViewById(R.id.iv_close_dialog).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.findViewById(R.id.iv_bgpic).performClick();
        // Tapping the ad while logged out starts LoginActivity for a result, not the ad's detail
        // page.
        ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(2, login.requestCode);
        // A cancelled login must leave the popup showing, and only a RESULT_OK result closes it.
        shadowOf(home).receiveResult(login.intent, Activity.RESULT_CANCELED, new Intent());
        assertTrue(dialog.isShowing());
        shadowOf(home).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void popupLoggedInOpensItsDetail() {
        SPUtils sp0 = new SPUtils(RuntimeEnvironment.getApplication(), 0);
        // Storing a token in store 0 is what makes the activity treat the user as logged in.
        sp0.put("token", "seed-token-user-1");
        sp0.commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Dialog dialog = popup();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.iv_close_dialog).getVisibility());

        // 登录用户看到 visible_type=2 的弹窗（种子数据 id 22，action 1 → flag 16）
        dialog.findViewById(R.id.iv_bgpic).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        // The detail intent carries the ad's fields as extras, and opening it closes the popup.
        assertEquals(CommonDetailaActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(16, detail.getIntExtra("flag", 0));
        assertEquals(22, detail.getIntExtra("id", 0));
        assertEquals(1, detail.getIntExtra("action", 0));
        assertEquals("每日签到领积分", detail.getStringExtra("title"));
        assertEquals("https://app.example/page/article?id=1&type=1", detail.getStringExtra("adUrl"));
        assertEquals("https://api.example/image/pop/22-t.png", detail.getStringExtra("thumbnail"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void adsAreCachedOnlyFromAnOkReply() throws Exception {
        SPUtils sp1 = new SPUtils(RuntimeEnvironment.getApplication(), 1);
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Both cache keys start empty, so a non-empty value for each means both ad replies have
        // been stored.
        TestSupport.waitFor(() -> !"".equals(sp1.get("adavertising", "")) && !"".equals(sp1.get("videoadavertising", "")));
        String image = (String) sp1.get("adavertising", "");
        String video = (String) sp1.get("videoadavertising", "");
        JsonObject reply = JsonParser.parseString(image).getAsJsonObject();
        assertEquals("ok", reply.get("error_msg").getAsString());
        assertTrue(reply.getAsJsonArray("data").size() > 0);
        // The video reply is checked only by a substring, so its JSON is not parsed.
        assertTrue(video.contains("\"error_code\":0"));

        // 同样的请求得到失败的回复：缓存保持原样
        AtomicInteger served = new AtomicInteger();
        // clientNormal is static, which is why get and set pass a null owner.
        Field field = BaseHttpHelper.class.getDeclaredField("clientNormal");
        field.setAccessible(true);
        OkHttpClient old = BaseHttpHelper.getNormalClient();
        // The interceptor rebuilds the client from the original, so every request still reaches
        // the real server and only the ad replies are rewritten.
        OkHttpClient failing = old.newBuilder().addInterceptor(chain -> {
            Response response = chain.proceed(chain.request());
            // Only paths ending in /advertisings are replaced, and other calls pass through
            // unchanged.
            if (!chain.request().url().encodedPath().endsWith("/advertisings")) return response;
            // The real body is closed before it is replaced, which releases its connection. The
            // original content type is kept for the failure reply.
            response.body().close();
            served.incrementAndGet();
            return response.newBuilder().body(ResponseBody.create(response.body().contentType(),
                    "{\"error_code\":1,\"error_msg\":\"服务繁忙\",\"data\":null}")).build();
        }).build();
        field.set(null, failing);
        try {
            Robolectric.buildActivity(HomeActivity.class).setup();
            // A count of 2 means both the image and video ad requests were rewritten, and zero
            // running calls means neither is still in flight before the cache is compared.
            TestSupport.waitFor(() -> served.get() == 2 && failing.dispatcher().runningCallsCount() == 0);
        } finally {
            // The original client is restored even if the wait fails, because the static field is
            // shared by every later test.
            field.set(null, old);
        }
        // The cache must equal the values from the successful reply, which shows that an
        // error_code of 1 reply never overwrites it.
        assertEquals(image, sp1.get("adavertising", ""));
        assertEquals(video, sp1.get("videoadavertising", ""));
    }

    @Test
    public void backTwiceLeavesTheApp() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press is consumed (it returns true), shows the toast, and does not finish the
        // activity.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());

        // 第二次按下结束进程：把 System.exit 变成异常，免得结束测试的 JVM
        SecurityManager previous = System.getSecurityManager();
        // checkPermission is a no-op so that the finally block can put the previous manager back,
        // and only checkExit is blocked.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("second back did not exit");
        } catch (SecurityException e) {
            // The second press exits with status 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // The activity has already been finished before the exit call.
        assertTrue(home.isFinishing());
    }
}
