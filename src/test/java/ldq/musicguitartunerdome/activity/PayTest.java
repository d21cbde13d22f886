/*
 * Tests recharging gold with WeChat or Alipay, buying from a Flutter page, and the WeChat pay
 * callback. Before each test a logged-in user with id 1 and 50 gold is stored. Pages are opened
 * through PageRouter urls, as a Flutter page would open them. Since only wechatAnswers delivers a
 * WeChat result, a payment counts as paid only when that helper passes errCode 0. Flutter buy
 * results are read as events on the native_post_buy channel. One test swaps the static OkHttp
 * client and restores it in a finally block.
 */
package ldq.musicguitartunerdome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import io.flutter.plugin.common.DartSide;
import io.flutter.plugin.common.MethodChannel;
import ldq.musicguitartunerdome.PageRouter;
import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.TestSupport;
import ldq.musicguitartunerdome.base.okhttp.BaseHttpHelper;
import ldq.musicguitartunerdome.util.SPUtils;
import ldq.musicguitartunerdome.wxapi.WXPayEntryActivity;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 充值金币（微信/支付宝）、Flutter 购买与微信支付回调。支付替身总是未支付，只有测试代码交出已支付的微信结果。
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private Application app;

    @Before
    public void setUp() {
        TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // SPUtils store 0 holds the user. assertUnpaid expects the gold display to still show this
        // 50.
        SPUtils sp = new SPUtils(app, 0);
        sp.put("token", "seed-token-user-1");
        sp.put("id", 1);
        sp.put("gold", 50);
        sp.commit();
    }

    /** 从 Flutter 页的 mc://showRecharge 打开充值页，等金币套餐到达。 */
    private PayActivity openPay() {
        Intent intent = route("mc://showRecharge");
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        TextView gold1 = pay.findViewById(R.id.tv_gold1);
        // The first package shows 60 gold at ¥6.00 once the package list has arrived.
        TestSupport.waitFor(() -> "60".equals(gold1.getText().toString()));
        assertEquals("¥6.00", ((TextView) pay.findViewById(R.id.tv_money1)).getText().toString());
        return pay;
    }

    /** Flutter 页面（此处以一个普通 Activity 代替）经 PageRouter 打开 url，返回它发出的 Intent。 */
    static Intent route(String url) {
        // A plain Activity acts as the Flutter host, and the intent it starts is the one
        // PageRouter built.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(PageRouter.openPageByUrl(host, url));
        return shadowOf(host).getNextStartedActivity();
    }

    @After
    public void settle() {
        TestSupport.settle();
    }

    /**
     * Reads a private field declared on the object's own class. Reflection errors become an
     * AssertionError, so a renamed field fails the test.
     */
    private static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** 测试代码扮演微信：把支付结果交给 WXPayEntryActivity。 */
    private static void wechatAnswers(int errCode) {
        // Each call builds a new WXPayEntryActivity, hands it the result, and expects it to
        // finish. The main looper is then idled so the result reaches the pay page or the Flutter
        // page.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void assertUnpaid(PayActivity pay) {
        assertFalse(pay.isFinishing());
        assertNotEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // The gold display stays at 50, so nothing was credited.
        assertEquals("50", ((TextView) pay.findViewById(R.id.tv_gold)).getText().toString());
    }

    @Test
    public void wechatRechargeEndsUnpaid() {
        PayActivity pay = openPay();
        pay.findViewById(R.id.ll_pay2).performClick();
        // This uses the second package (ll_pay2), while the success test uses the first.
        TestSupport.waitFor(() -> field(pay, "api") != null);   // 凭证到达，PayReq 已交给微信 SDK
        assertUnpaid(pay);
    }

    @Test
    public void alipayRechargeEndsUnpaid() {
        PayActivity pay = openPay();
        pay.findViewById(R.id.iv_btn_zfb).performClick();
        pay.findViewById(R.id.ll_pay3).performClick();
        // aliResult becomes non-null once the Alipay call has returned, whatever its outcome.
        TestSupport.waitFor(() -> field(pay, "aliResult") != null);
        assertUnpaid(pay);
    }

    @Test
    public void paidWechatResultShowsSuccess() {
        PayActivity pay = openPay();
        pay.findViewById(R.id.ll_pay1).performClick();
        TestSupport.waitFor(() -> field(pay, "api") != null);
        wechatAnswers(0);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // Only errCode 0 sets RESULT_OK and closes the page.
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void failedAndCancelledWechatResultsLeavePageOpen() {
        PayActivity pay = openPay();
        // Both -1 (failed) and -2 (cancelled) are sent, and neither closes the page or sets a
        // result.
        wechatAnswers(-1);
        wechatAnswers(-2);
        assertUnpaid(pay);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
    }

    @Test
    public void voucherError1000SendsToLogin() throws Exception {
        PayActivity pay = openPay();
        Field f = BaseHttpHelper.class.getDeclaredField("clientNormal");
        f.setAccessible(true);
        OkHttpClient normal = (OkHttpClient) f.get(null);
        // 服务器的回复换成 1000，经 PayActivity 自己的解析
        f.set(null, normal.newBuilder().addInterceptor(chain -> {
            Response r = chain.proceed(chain.request());
            // Only the voucher request is rewritten, so the package list loaded earlier is not
            // affected.
            if (!chain.request().url().encodedPath().endsWith("getwechatvoucher")) return r;
            r.close();
            return r.newBuilder().body(ResponseBody.create(MediaType.parse("application/json"),
                    "{\"error_code\":1000,\"error_msg\":\"请重新登录\",\"data\":null}")).build();
        }).build());
        try {
            // Clearing recorded starts makes sure the wait below only sees the activity started by
            // the voucher reply.
            shadowOf(app).clearNextStartedActivities();
            pay.findViewById(R.id.ll_pay1).performClick();
            // The voucher reply arrives asynchronously, so the test waits for an activity to
            // start.
            TestSupport.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
            assertEquals(LoginActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
            // After error 1000, no WeChat API object is created.
            assertTrue(field(pay, "api") == null);
        } finally {
            f.set(null, normal);
        }
    }

    /**
     * Discards the replies to DartSide.invoke, because these tests read the results from channel
     * events instead.
     */
    private static final MethodChannel.Result IGNORE = new MethodChannel.Result() {
        public void success(Object result) { }
        public void error(String code, String message, Object details) { }
        public void notImplemented() { }
    };

    /** 从 gf://buy 打开购买页，Dart 一方监听结果通道。 */
    private FlutterBuyActivity openBuy() {
        // The url carries id=3 and buyType=1, which appear in the container params.
        Intent intent = route("gf://buy?id=3&title=%E5%8F%A4%E5%85%AB%E9%9F%B3&buyType=1");
        FlutterBuyActivity buy = Robolectric.buildActivity(FlutterBuyActivity.class, intent).setup().get();
        // Listens on the channel the page posts results to, before any purchase is invoked.
        assertTrue(DartSide.listen(buy.getBoostFlutterView(), "com.guidedow.app/native_post_buy", null));
        return buy;
    }

    @Test
    public void alipayBuyInFlutterAnswersFailed() {
        FlutterBuyActivity buy = openBuy();
        assertEquals(3, buy.getContainerParams().get("id"));
        // uid 1 comes from the id stored in store 0, not from the url.
        assertEquals(1, buy.getContainerParams().get("uid"));
        DartSide.invoke(buy.getBoostFlutterView(), "com.guidedow.app/native_get_buy", "mc://needAliPay",
                "app_id=2021000000000000&method=alipay.trade.app.pay", IGNORE);
        List<Object> events = waitEvents(buy);
        assertEquals("ec://coursePayResult?status=-1", events.get(0));
    }

    @Test
    public void cancelledWechatBuyInFlutterAnswersCancel() {
        FlutterBuyActivity buy = openBuy();
        DartSide.invoke(buy.getBoostFlutterView(), "com.guidedow.app/native_get_buy", "mc://needWxPay",
                "{\"appid\":\"wx0\",\"partnerid\":\"1\",\"prepayid\":\"p\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"package\":\"Sign=WXPay\",\"sign\":\"s\"}", IGNORE);
        // A cancelled WeChat answer reaches the Flutter page as status -2.
        wechatAnswers(-2);
        assertEquals("ec://coursePayResult?status=-2", waitEvents(buy).get(0));
    }

    @Test
    public void beNeedLoginClearsUserAndAnswersAfterLogin() {
        FlutterBuyActivity buy = openBuy();
        DartSide.invoke(buy.getBoostFlutterView(), "com.guidedow.app/native_get_buy", "mc://beNeedLogin", null, IGNORE);
        // beNeedLogin clears the stored token before LoginActivity starts.
        assertEquals("", new SPUtils(app, 0).get("token", ""));
        org.robolectric.shadows.ShadowActivity.IntentForResult login = shadowOf(buy).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        shadowOf(buy).receiveResult(login.intent, Activity.RESULT_OK, null);
        // The login result carries null data and the user was already cleared, so the event
        // reports uid 0 and an empty token.
        assertEquals("ec://loginResult?uid=0&token=&device=android", waitEvents(buy).get(0));
    }

    private static List<Object> waitEvents(FlutterBuyActivity buy) {
        // Waits until at least one event has been posted, then returns the list for that channel,
        // oldest first.
        TestSupport.waitFor(() -> !DartSide.events(buy.getBoostFlutterView(), "com.guidedow.app/native_post_buy").isEmpty());
        return DartSide.events(buy.getBoostFlutterView(), "com.guidedow.app/native_post_buy");
    }
}
