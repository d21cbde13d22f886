/*
 * Exercises the list screen CommonActivity, the web detail screen CommonDetailaActivity,
 * FingeringActivity and RuleActivity against a backend started by TestSupport.startServer before
 * each test. The static helpers register a fresh user through that backend and store its id and
 * token in SPUtils store 0, which the screens read to build URLs and to authorize collect calls.
 * Most checks read the last URL loaded into a screen's WebView, or the intent it started.
 * Asynchronous replies are awaited with TestSupport.waitFor or by idling the main looper. Some
 * tests swap the shared OkHttp client by reflection or change the static ShareAction outcome, and
 * both are restored afterwards.
 */
package ldq.musicguitartunerdome.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

import ldq.musicguitartunerdome.PageRouter;
import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.TestSupport;
import ldq.musicguitartunerdome.activity.CommonActivity;
import ldq.musicguitartunerdome.activity.CommonDetailaActivity;
import ldq.musicguitartunerdome.activity.FingeringActivity;
import ldq.musicguitartunerdome.activity.HomeActivity;
import ldq.musicguitartunerdome.activity.LoginActivity;
import ldq.musicguitartunerdome.activity.RuleActivity;
import ldq.musicguitartunerdome.activity.VideoCloudActivity;
import ldq.musicguitartunerdome.base.okhttp.BaseHttpHelper;
import ldq.musicguitartunerdome.util.SPUtils;
import ldq.musicguitartunerdome.wxapi.WXPayEntryActivity;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** 活动/文章列表、内容页（各 flag 的地址、收藏、分享、JS 接口 android）、我的收藏、指法与说明页。 */
@RunWith(RobolectricTestRunner.class)
public class ContentPagesTest {
    /**
     * Article URL the detail page is expected to load: the first %d is the article id, the second
     * the type. Example: flag 16 with id 4 must load article?id=4&type=7, while flags 1 and 6 both
     * use type 1.
     */
    private static final String PAGE = "https://tuner.app.example/page/article?id=%d&type=%d&from_device=Android";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        // The share test sets the static ShareAction.outcome to ERROR, so it is put back to
        // SUCCESS after every test to keep later tests unaffected.
        ShareAction.outcome = ShareAction.SUCCESS;
        TestSupport.settle();
    }

    /** 注册一个新用户（139 12 xxxxxx），把 id 与 token 存入 SP0，返回 token。 */
    static String login(Context ctx) {
        // The phone is 13912 followed by six digits of the current microsecond count modulo one
        // million. Example: nanoTime 123456789000 gives 123456789 µs, mod 1000000 = 456789, phone
        // 13912456789. Repeated calls therefore usually register different users.
        String phone = String.format("13912%06d", System.nanoTime() / 1000 % 1000000);
        post("https://api.example/api/sendcode", null, "{\"phone\":\"" + phone + "\",\"type\":1}");
        // The verification code is read back from the system property server.sms.<phone>, so
        // sendcode must be posted before register.
        String code = System.getProperty("server.sms." + phone);
        JsonObject user = post("https://api.example/api/register", null,
                "{\"phone\":\"" + phone + "\",\"code\":\"" + code + "\"}").getAsJsonObject("data");
        SPUtils sp = new SPUtils(ctx, 0);
        // Both id and token go into store 0 and are committed; the screens read the logged-in user
        // from that store.
        sp.put("id", user.get("id").getAsInt());
        sp.put("token", user.get("token").getAsString());
        sp.commit();
        return user.get("token").getAsString();
    }

    /** 测试自己直接请求后端替身（同步）。 */
    static JsonObject post(String url, String token, String json) {
        // Builds a JSON POST and adds the token as the Authorization header only when one is
        // given. The call runs synchronously on the app's shared normal client.
        Request.Builder b = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/json"), json));
        if (token != null) b.header("Authorization", token);
        try (Response r = BaseHttpHelper.getNormalClient().newCall(b.build()).execute()) {
            return JsonParser.parseString(r.body().string()).getAsJsonObject();
        } catch (IOException e) {
            // An IOException becomes an AssertionError, so the calling test fails at once without
            // declaring the checked exception.
            throw new AssertionError(e);
        }
    }

    static String lastUrl(Activity page, int webViewId) {
        // Last URL passed to the WebView, which includes the javascript: calls the page uses to
        // answer scripts; null when nothing was loaded.
        return shadowOf((WebView) page.findViewById(webViewId)).getLastLoadedUrl();
    }

    private static int icon(ImageView v) {
        // Resource id the ImageView's drawable was created from; the collect heart's state is
        // compared by this id against R.mipmap icons.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Waits until the adapter holds exactly count rows, then idles 100 ms so the RecyclerView has
     * laid out children before getChildAt is used.
     */
    private static RecyclerView loadedList(CommonActivity list, int count) {
        RecyclerView rv = list.findViewById(R.id.rv_common);
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == count);
        idle(100);
        return rv;
    }

    private CommonDetailaActivity open(Intent intent) {
        return Robolectric.buildActivity(CommonDetailaActivity.class, intent).setup().get();
    }

    private Intent detail(int flag) {
        return new Intent(app, CommonDetailaActivity.class).putExtra("flag", flag);
    }

    private CommonDetailaActivity.JsInterface js(CommonDetailaActivity page) {
        // The detail page registers its JsInterface on the WebView under the name android;
        // fetching it from the shadow lets tests call it the way a web page would.
        return (CommonDetailaActivity.JsInterface) shadowOf((WebView) page.findViewById(R.id.rtv_common)).getJavascriptInterface("android");
    }

    @Test
    public void activityAndArticleListsOpenTheirPages() throws Exception {
        // Each row holds: router URL, flag expected on the opened detail page, row count of the
        // list, and expected detail title.
        String[][] routes = {{"gn://activityList", "1", "5", "近期活动"}, {"gn://articleList", "2", "6", "推荐文章"}};
        for (String[] r : routes) {
            Activity flutter = Robolectric.buildActivity(Activity.class).setup().get();
            assertTrue(PageRouter.openPageByUrl(flutter, r[0]));
            Intent start = shadowOf(flutter).getNextStartedActivity();
            CommonActivity list = Robolectric.buildActivity(CommonActivity.class, start).setup().get();
            RecyclerView rv = loadedList(list, Integer.parseInt(r[2]));
            View row = rv.getChildAt(0);
            String name = ((TextView) row.findViewById(R.id.tv_title)).getText().toString();
            row.performClick();
            // Clicking the first row starts the detail page with that row's flag and its title
            // text.
            Intent intent = shadowOf(list).getNextStartedActivity();
            assertEquals(Integer.parseInt(r[1]), intent.getIntExtra("flag", 0));
            assertEquals(name, intent.getStringExtra("title"));
            CommonDetailaActivity page = open(intent);
            assertEquals(r[3], ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
            // Both kinds of list load the article template with the row's id and type 1.
            assertEquals(String.format(PAGE, intent.getIntExtra("id", 0), 1), lastUrl(page, R.id.rtv_common));
        }
        // 列表或收藏请求失败：停止下拉刷新并提示
        login(app);
        // The normal client is held in the static field clientNormal. It is replaced by one whose
        // interceptor always throws IOException("Canceled"), so the refresh request fails. The
        // finally block restores the original client even if the wait times out.
        Field field = BaseHttpHelper.class.getDeclaredField("clientNormal");
        field.setAccessible(true);
        OkHttpClient normal = BaseHttpHelper.getNormalClient();
        // Flag 3 is the collection list; both lists must stop refreshing and toast the exception
        // message when the request fails.
        for (int flag : new int[]{1, 3}) {
            CommonActivity list = Robolectric.buildActivity(CommonActivity.class, new Intent(app, CommonActivity.class).putExtra("flag", flag)).setup().get();
            TestSupport.settle();
            SwipeRefreshLayout srl = list.findViewById(R.id.srl_view);
            // Refreshing is switched on by hand so the test can observe the failure path turning
            // it off.
            srl.setRefreshing(true);
            field.set(null, normal.newBuilder().addInterceptor(chain -> { throw new IOException("Canceled"); }).build());
            try {
                list.onRefresh();
                TestSupport.waitFor(() -> !srl.isRefreshing());
            } finally {
                field.set(null, normal);
            }
            assertEquals("Canceled", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void collectListAndUncollectAnArticle() {
        login(app);
        // A flag 2 article with id 9: tapping the heart while logged in collects it, shown by the
        // toast and the filled heart icon.
        CommonDetailaActivity page = open(detail(2).putExtra("id", 9).putExtra("title", "减字谱入门：右手八法"));
        ImageView heart = page.findViewById(R.id.iv_collection);
        heart.performClick();
        TestSupport.waitFor(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.mipmap.icon_collection, icon(heart));

        // 我的页面“我的收藏”
        CommonActivity list = Robolectric.buildActivity(CommonActivity.class, new Intent(app, CommonActivity.class).putExtra("flag", 3)).setup().get();
        // The collection list now holds exactly that article, and its row reopens the detail page
        // with flag 2 and id 9.
        RecyclerView rv = loadedList(list, 1);
        View row = rv.getChildAt(0);
        assertEquals("减字谱入门：右手八法", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        row.performClick();
        Intent reopen = shadowOf(list).getNextStartedActivity();
        assertEquals(2, reopen.getIntExtra("flag", 0));
        assertEquals(9, reopen.getIntExtra("id", 0));

        // The heart inside a list row uncollects directly; after a refresh the server returns no
        // rows, so the adapter is empty.
        ImageView rowHeart = row.findViewById(R.id.iv_collection);
        rowHeart.performClick();
        TestSupport.waitFor(() -> "已取消".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.mipmap.icon_collection_cancel, icon(rowHeart));
        list.onRefresh();
        TestSupport.waitFor(() -> !((SwipeRefreshLayout) list.findViewById(R.id.srl_view)).isRefreshing());
        assertEquals(0, rv.getAdapter().getItemCount());
    }

    @Test
    public void fingeringTabOpensItsTutorial() {
        Activity flutter = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(PageRouter.openPageByUrl(flutter, "gn://guideList"));
        FingeringActivity fingering = Robolectric.buildActivity(FingeringActivity.class, shadowOf(flutter).getNextStartedActivity()).setup().get();
        GridView grid = fingering.findViewById(R.id.gv_stroke);
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 1);
        fingering.findViewById(R.id.radio12).performClick();
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 2);
        // getView builds the second cell straight from the adapter. Its image click starts the
        // detail page with flag 4 and id 23.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv_stroke).performClick();
        Intent intent = shadowOf(fingering).getNextStartedActivity();
        assertEquals(4, intent.getIntExtra("flag", 0));
        assertEquals(23, intent.getIntExtra("id", 0));
        CommonDetailaActivity page = open(intent);
        assertEquals(String.format(PAGE, 23, 4), lastUrl(page, R.id.rtv_common));
        // Fingering tutorials load type 4 and hide the bottom bar.
        assertEquals(View.GONE, page.findViewById(R.id.ll_bottom_view).getVisibility());
    }

    @Test
    public void helpPagesLoadTheirArticle() {
        String[] titles = {"关于我们", "积分规则", "调音教程", "节拍教程", "金币说明"};
        // Flags 1 to 5 each map to a title and to the article whose id equals the flag, with type
        // 1. Without any flag, nothing is loaded.
        for (int flag = 1; flag <= 5; flag++) {
            RuleActivity rule = Robolectric.buildActivity(RuleActivity.class, new Intent(app, RuleActivity.class).putExtra("flag", flag)).setup().get();
            assertEquals(titles[flag - 1], ((TextView) rule.findViewById(R.id.tv_title)).getText().toString());
            assertEquals("https://app.example/page/article?id=" + flag + "&type=1", lastUrl(rule, R.id.rtv_rlue));
        }
        RuleActivity none = Robolectric.buildActivity(RuleActivity.class, new Intent(app, RuleActivity.class)).setup().get();
        assertNull(lastUrl(none, R.id.rtv_rlue));
    }

    /** 每个 flag 要求加载的地址；已登录 uid 42 / token tk。 */
    @Test
    public void eachFlagLoadsItsPage() {
        SPUtils sp = new SPUtils(app, 0);
        sp.put("id", 42);
        sp.put("token", "tk");
        sp.commit();
        // Suffix appended from the stored user. Its order is token, uid, device; the flag 14 URL
        // uses a different order and is expected unchanged.
        String tail = "token=tk&uid=42&device=Android";
        // Each row pairs a detail intent with the exact URL expected. Flag 3 with an id loads the
        // template with type 3, but with action 2 it appends the suffix to adUrl. Flag 5 with
        // action 2 loads adUrl as is. Flag 9 URL-decodes adUrl and adds ?suffix. Flag 13 fills
        // %1$s with uid 42 and prefixes the host. Flags 17 and 18 use & because their URL already
        // has a query; flag 22 uses ?.
        Object[][] table = {
                {detail(1).putExtra("id", 3).putExtra("detail", 1), String.format(PAGE, 3, 1)},
                {detail(3).putExtra("id", 5).putExtra("adUrl", "https://app.example/page/article?id=5"), String.format(PAGE, 5, 3)},
                {detail(3).putExtra("action", 2).putExtra("adUrl", "https://app.example/page/article?id=2"), "https://app.example/page/article?id=2&" + tail},
                {detail(5).putExtra("id", 2).putExtra("action", 2).putExtra("adUrl", "https://shop.example/item"), "https://shop.example/item"},
                {detail(7).putExtra("id", 2), String.format(PAGE, 2, 2)},
                {detail(6).putExtra("id", 8), String.format(PAGE, 8, 1)},
                {detail(9).putExtra("adUrl", "https%3A%2F%2Fapp.example%2Fpage%2Fshop"), "https://app.example/page/shop?" + tail},
                {detail(13).putExtra("url", "page/user/rechargerecord?token=tk&uid=%1$s&device=Android"), "https://tuner.app.example/page/user/rechargerecord?" + tail},
                {detail(14).putExtra("url", "page/feedback?uid=42&token=tk&device=Android"), "https://tuner.app.example/page/feedback?uid=42&token=tk&device=Android"},
                {detail(16).putExtra("id", 4), String.format(PAGE, 4, 7)},
                {detail(17).putExtra("adUrl", "https://app.example/page/ad?id=4"), "https://app.example/page/ad?id=4&" + tail},
                {detail(18).putExtra("url", "https://app.example/page/news?id=1"), "https://app.example/page/news?id=1&" + tail},
                {detail(22).putExtra("url", "https://app.example/page/vip-page"), "https://app.example/page/vip-page?" + tail},
        };
        for (Object[] row : table) {
            Intent intent = (Intent) row[0];
            // The flag goes into the assertion message so a failing row can be identified.
            assertEquals("flag " + intent.getIntExtra("flag", 0), row[1], lastUrl(open(intent), R.id.rtv_common));
        }
        // With store 0 cleared, token and uid are appended empty; a URL without a query gets ?
        // rather than &.
        sp.clear();
        assertEquals("https://app.example/page/ad?token=&uid=&device=Android",
                lastUrl(open(detail(17).putExtra("adUrl", "https://app.example/page/ad")), R.id.rtv_common));
    }

    /** 收藏开关：未登录去登录；活动页收藏后再打开显示已收藏，我的收藏以活动页（flag 1）打开它，再点取消。 */
    @Test
    public void collectToggleFollowsTheServer() {
        // Logged out, the heart starts LoginActivity rather than calling the server.
        CommonDetailaActivity out = open(detail(1).putExtra("id", 4));
        out.findViewById(R.id.iv_collection).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

        login(app);
        CommonDetailaActivity page = open(detail(1).putExtra("id", 4));
        page.findViewById(R.id.iv_collection).performClick();
        TestSupport.waitFor(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));
        // A freshly opened page for the same id shows the filled heart once its state arrives from
        // the server.
        CommonDetailaActivity again = open(detail(1).putExtra("id", 4));
        ImageView heart = again.findViewById(R.id.iv_collection);
        TestSupport.waitFor(() -> icon(heart) == R.mipmap.icon_collection);

        CommonActivity list = Robolectric.buildActivity(CommonActivity.class, new Intent(app, CommonActivity.class).putExtra("flag", 3)).setup().get();
        // Collected activity id 4 reopens from the collection list with flag 1, not with the
        // list's own flag 3.
        loadedList(list, 1).getChildAt(0).performClick();
        Intent reopen = shadowOf(list).getNextStartedActivity();
        assertEquals(1, reopen.getIntExtra("flag", 0));
        assertEquals(4, reopen.getIntExtra("id", 0));

        // Tapping the heart on the second page uncollects the activity, switching the icon and
        // showing the cancel toast.
        heart.performClick();
        TestSupport.waitFor(() -> icon(heart) == R.mipmap.icon_collection_cancel);
        assertEquals("已取消", ShadowToast.getTextOfLatestToast());
    }

    /** 翻页：满 10 条的一页滑到底请求下一页，不满 10 条不再请求。 */
    @Test
    public void scrollingToTheEndPagesOnlyAfterAFullPage() throws Exception {
        String token = login(app);
        // Ten collections of type 4 fill the first page; a full page is what makes scrolling to
        // the end request page 2.
        for (int id = 1; id <= 10; id++) {
            post("https://app.example/user/addcollection", token, "{\"act_id\":" + id + ",\"type\":4}");
        }
        CommonActivity full = Robolectric.buildActivity(CommonActivity.class, new Intent(app, CommonActivity.class).putExtra("flag", 3)).setup().get();
        scrollToEnd(loadedList(full, 10));
        // page is private in CommonActivity and is read by reflection; it is 2 after the full page
        // triggered one more request.
        assertEquals(2, page(full));
        TestSupport.settle(); // the second page's reply replaces the rows before the heart is tapped
        RecyclerView rv = full.findViewById(R.id.rv_common);
        assertEquals(10, rv.getAdapter().getItemCount());
        // 滚动后点最后一行的心：改的是这一行
        ImageView lastHeart = rv.getLayoutManager().findViewByPosition(9).findViewById(R.id.iv_collection);
        lastHeart.performClick();
        TestSupport.waitFor(() -> icon(lastHeart) == R.mipmap.icon_collection_cancel);

        // The flag 2 list has only 6 rows, fewer than 10, so scrolling to its end leaves page at
        // 1.
        CommonActivity shortList = Robolectric.buildActivity(CommonActivity.class, new Intent(app, CommonActivity.class).putExtra("flag", 2)).setup().get();
        scrollToEnd(loadedList(shortList, 6));
        assertEquals(1, page(shortList));
    }

    private static void scrollToEnd(RecyclerView rv) {
        // Scrolls to the last adapter position and idles 2 s of looper time so the smooth scroll
        // and any load-more callback run.
        rv.smoothScrollToPosition(rv.getAdapter().getItemCount() - 1);
        idle(2000);
    }

    private static int page(CommonActivity list) throws Exception {
        Field f = CommonActivity.class.getDeclaredField("page");
        f.setAccessible(true);
        return f.getInt(list);
    }

    /** 网页的存储、登录、支付的回答都经 javascript: 回到页面。 */
    @Test
    public void jsInterfaceAnswersThePage() {
        login(app);
        CommonDetailaActivity page = open(detail(9).putExtra("adUrl", "https://app.example/page/shop"));
        CommonDetailaActivity.JsInterface js = js(page);
        // writeStorage takes a key/val JSON and answers with readResult(key, value, device). A
        // second page reads the same value, so the storage outlives one screen.
        js.writeStorage("{\"key\":\"cart\",\"val\":\"3\"}");
        idle(10);
        assertEquals("javascript:readResult('cart','3','Android')", lastUrl(page, R.id.rtv_common));
        CommonDetailaActivity other = open(detail(9).putExtra("adUrl", "https://app.example/page/shop"));
        js(other).readStorage("{\"key\":\"cart\"}");
        idle(10);
        assertEquals("javascript:readResult('cart','3','Android')", lastUrl(other, R.id.rtv_common));

        // 支付：支付宝与微信都答未付
        js.needAliPay("app_id=1&biz_content=%7B%7D&sign=x");
        // The payment call answers asynchronously, so the test waits for any payResult load and
        // only checks that the code is not 0.
        TestSupport.waitFor(() -> lastUrl(page, R.id.rtv_common).startsWith("javascript:payResult("));
        assertNotEquals("javascript:payResult(0)", lastUrl(page, R.id.rtv_common));
        js.needWxPay("{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"pp\",\"noncestr\":\"n\",\"timestamp\":1,\"package\":\"Sign=WXPay\",\"sign\":\"s\"}");
        // The WeChat result arrives through WXPayEntryActivity.onResp; errCode -2 is passed
        // unchanged to payResult on the page that asked.
        WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = -2;
        wx.onResp(resp);
        idle(10);
        assertEquals("javascript:payResult(-2)", lastUrl(page, R.id.rtv_common));

        // 登录：清掉 SP0，登录页返回后把新的 uid/token 交给网页
        js.needLogin("{}");
        // needLogin clears store 0 first, so the id reads back as 0 before any new login.
        assertEquals(0, new SPUtils(app, 0).get("id", 0));
        Intent toLogin = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        String token = login(app);
        int uid = (int) new SPUtils(app, 0).get("id", 0);
        // Delivering RESULT_OK for the login request makes the page read the new uid and token and
        // call loginResult with them.
        shadowOf(page).receiveResult(toLogin, Activity.RESULT_OK, null);
        assertEquals("javascript:loginResult({'uid':'" + uid + "','token':'" + token + "', 'device': 'Android'})", lastUrl(page, R.id.rtv_common));
    }

    /** 网页要求打开的界面：视频、拨号、调音页，以及复制到剪贴板。 */
    @Test
    public void jsInterfaceOpensScreens() {
        CommonDetailaActivity page = open(detail(22).putExtra("url", "https://app.example/page/vip-page"));
        CommonDetailaActivity.JsInterface js = js(page);
        // An empty string from the page starts nothing rather than failing.
        js.needPlay(new String());// 网页传来的空串
        assertNull(shadowOf(page).getNextStartedActivity());
        js.needPlay("{\"title\":\"流水\",\"videoURL\":\"https://api.example/video/1.mp4\"}");
        Intent video = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoCloudActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://api.example/video/1.mp4", video.getStringExtra("videoURL"));
        // isFullScreen is passed as the string "true", not as a boolean extra.
        assertEquals("true", video.getStringExtra("isFullScreen"));
        js.MakePhone("0571-87960011");
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0571-87960011", dial.getDataString());
        // GoTuningUp opens HomeActivity on page 2.
        js.GoTuningUp("{}");
        Intent home = shadowOf(page).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(2, home.getIntExtra("page", 0));
        // CopyToClipboard puts the text on the primary clip and toasts a confirmation.
        js.CopyToClipboard("guqin-kefu");
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("guqin-kefu", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已成功复制客服微信。", ShadowToast.getTextOfLatestToast());
    }

    /** 页面里点开的链接只加载一次，并带上用户真实的 token 与 uid；不加载混合内容。 */
    @Test
    public void linksCarryTheUsersTokenAndUid() {
        String token = login(app);
        int uid = (int) new SPUtils(app, 0).get("id", 0);
        CommonDetailaActivity page = open(detail(22).putExtra("url", "https://app.example/page/vip-page"));
        WebView web = page.findViewById(R.id.rtv_common);
        // shouldOverrideUrlLoading returns true and loads the link itself with the real token and
        // uid appended, so the link is loaded exactly once.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://app.example/page/a?x=1"));
        assertEquals("https://app.example/page/a?x=1&token=" + token + "&uid=" + uid, lastUrl(page, R.id.rtv_common));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
    }

    /** 分享面板：分享成功回报海报页 shareResult(1)；失败时不回报。 */
    @Test
    public void sharePanelReportsTheResult() {
        CommonDetailaActivity page = open(detail(21).putExtra("url", "https://app.example/page/native/sharemod").putExtra("title", "海报"));
        String loaded = lastUrl(page, R.id.rtv_common);
        // With ShareAction failing, tapping share leaves the last URL unchanged, meaning no
        // shareResult is sent.
        ShareAction.outcome = ShareAction.ERROR;
        page.findViewById(R.id.iv_share).performClick();
        assertEquals(loaded, lastUrl(page, R.id.rtv_common));
        ShareAction.outcome = ShareAction.SUCCESS;
        page.findViewById(R.id.iv_share).performClick();
        // On success, the share goes to WEIXIN with the loaded URL plus &share=true, and the page
        // receives shareResult(1).
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.last.getPlatform());
        assertTrue(ShareAction.last.getMedia().toString().contains(loaded + "&share=true"));
        assertEquals("javascript:shareResult(1)", lastUrl(page, R.id.rtv_common));
    }
}
