package ldq.musicguitartunerdome.flutter;

import org.junit.After;
import ldq.musicguitartunerdome.TestSupport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.taobao.idlefish.flutterboost.FlutterBoostPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import ldq.musicguitartunerdome.PageRouter;
import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.activity.CommonActivity;
import ldq.musicguitartunerdome.activity.CommonDetailaActivity;
import ldq.musicguitartunerdome.activity.FingeringActivity;
import ldq.musicguitartunerdome.activity.FlutterAllAlbumActivity;
import ldq.musicguitartunerdome.activity.FlutterAllCourseActivity;
import ldq.musicguitartunerdome.activity.FlutterBuyActivity;
import ldq.musicguitartunerdome.activity.FlutterCourseActivity;
import ldq.musicguitartunerdome.activity.HomeActivity;
import ldq.musicguitartunerdome.activity.PayActivity;
import ldq.musicguitartunerdome.activity.PermissionActivity;
import ldq.musicguitartunerdome.activity.QinGuanDetatilActivity;
import ldq.musicguitartunerdome.activity.RhythmActivity;
import ldq.musicguitartunerdome.activity.VideoCloudActivity;
import ldq.musicguitartunerdome.bean.SearchResult;
import ldq.musicguitartunerdome.util.SPUtils;

/**
 * Dart 打开页面 url：经 FlutterBoostPlugin.openPage → Application 注册的 IPlatform → PageRouter。
 */
@RunWith(RobolectricTestRunner.class)
public class PageRouterTest {
    @After
    public void settle() {
        TestSupport.settle();
    }


    /**
     * Builds an insertion-ordered map from alternating key and value arguments, so expected extras
     * are checked in the order written; an odd argument count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /**
     * A bare activity to route from; shadowOf(it).getNextStartedActivity then yields the intent
     * the router launched.
     */
    private static Activity launcher() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Percent-encodes a query value as UTF-8 form data, e.g. a space becomes "+" and "/" becomes
     * "%2F".
     */
    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    @Test
    public void dartOpensEachKindOfRoute() throws Exception {
        Activity launcher = launcher();
        // 先由路由打开一个 Flutter 容器，之后 Dart 的 openPage 都从这个容器出发
        assertTrue(PageRouter.openPageByUrl(launcher, "flutterbus://allCourse?id=6"));
        // The id query value arrives as an int extra.
        Intent allCourse = shadowOf(launcher).getNextStartedActivity();
        assertEquals(6, allCourse.getIntExtra("id", 0));
        // FlutterBoostPlugin.openPage takes no activity, so a live Flutter container must exist
        // first; every later intent in this test is started from the one built here.
        Activity container = Robolectric.buildActivity(FlutterAllCourseActivity.class, allCourse).setup().get();
        // Here the boost view is a TextView whose text shows the loaded URL with its parameters.
        String text = ((android.widget.TextView) ((FlutterAllCourseActivity) container).getBoostFlutterView()).getText().toString();
        assertTrue(text, text.contains("flutterbus://allCourse") && text.contains("id=6"));

        // Each string parameter is JSON encoded twice, so one decode of the query still leaves an
        // encoded value that the route must decode again before parsing the JSON.
        String string = enc(enc("{\"name\":\"一弦\",\"base\":3,\"power\":1}"));
        String detail = "gn://oldEightDetail?name=" + enc("仙翁操") + "&describe=d&OneString=" + string + "&TwoString=" + string
                + "&ThreeString=" + string + "&FourString=" + string + "&FiveString=" + string + "&SixString=" + string
                + "&SevenString=" + string + "&video_url=v.mp4&standard_value=440";
        // Each row is {url, arguments Dart passes to openPage, expected activity, expected
        // extras}; a null argument map means everything comes from the URL itself.
        Object[][] rows = {
                {"gf://indexPage", null, HomeActivity.class, map()},
                {"gn://violinShopDetail", map("id", 7), QinGuanDetatilActivity.class, map("id", 7)},
                {"flutterbus://course", map("id", 8, "index", 2), FlutterCourseActivity.class, map("id", 8, "index", 2, "from", "")},
                {"flutterbus://allAlbum", map("id", 9), FlutterAllAlbumActivity.class, map("id", 9)},
                {"gf://buy", map("id", 4, "title", "%E5%8F%A4", "buyType", "2"), FlutterBuyActivity.class, map("id", 4, "title", "%E5%8F%A4", "buyType", "2")},
                {"mc://showRecharge", null, PayActivity.class, map()},
                {"gn://metronomeView", null, RhythmActivity.class, map()},
                {"gn://songTunerList", null, PermissionActivity.class, map("type", 2)},
                {"gn://activityList", null, CommonActivity.class, map("flag", 1)},
                {"gn://webviewer", map("id", 11, "mode", 3, "url", enc("https://api.example/page/article?id=11"), "title", "t"),
                        CommonDetailaActivity.class, map("flag", 3, "id", 11, "adUrl", enc("https://api.example/page/article?id=11"), "title", "t", "action", 1)},
                {"gn://playVideo", map("title", "%E5%8F%A4", "url", enc("https://api.example/v.mp4"), "isFullScreen", "1"),
                        VideoCloudActivity.class, map("title", "古", "videoURL", "https://api.example/v.mp4", "isFullScreen", "1")},
                {detail, null, PermissionActivity.class, map("type", 1, "standardValue", "440", "videoURL", "v.mp4")},
        };
        for (Object[] row : rows) {
            // Each row must be accepted, and its intent is taken from the container rather than
            // from the launcher.
            assertTrue((String) row[0], FlutterBoostPlugin.openPage((String) row[0], (Map) row[1], 0));
            Intent intent = shadowOf(container).getNextStartedActivity();
            assertEquals(row[0].toString(), ((Class) row[2]).getName(), intent.getComponent().getClassName());
            // Only the listed extras are compared: the course row gets from="" although Dart sent
            // none, buy keeps its percent-encoded title while playVideo's title and url arrive
            // decoded as title and videoURL, and webviewer stores its still-encoded url as adUrl,
            // with mode 3 becoming flag 3 and action 1.
            for (Map.Entry<String, Object> e : ((Map<String, Object>) row[3]).entrySet()) {
                assertEquals(row[0] + " " + e.getKey(), e.getValue(), intent.getExtras().get(e.getKey()));
            }
            // Reference comparison works because row[0] of the detail row is the same String
            // object as detail.
            if (row[0] == detail) {
                // The oldEightDetail route packs name and the seven string parameters into a
                // serialized DataBean: tune comes from name, and each string's JSON gives that
                // string its name and base.
                SearchResult.DataBean bean = (SearchResult.DataBean) intent.getSerializableExtra("DataBean");
                assertEquals("仙翁操", bean.getTune());
                assertEquals(3, bean.getSevenString().getBase());
                assertEquals("一弦", bean.getOneString().getName());
            }
        }
    }

    @Test
    public void queryValuesAreRawWithDefaultsOnlyWhereTheRouteHasThem() {
        Activity from = launcher();
        // With no query at all, oldEight still opens, using id 0, index 0 and from "" as defaults.
        assertTrue(PageRouter.openPageByUrl(from, "flutterbus://oldEight"));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(0, intent.getIntExtra("id", -1));
        assertEquals(0, intent.getIntExtra("index", -1));
        assertEquals("", intent.getStringExtra("from"));
        // Parameter order does not matter, and from stays "a%20b" because this route does not
        // percent-decode its values.
        assertTrue(PageRouter.openPageByUrl(from, "flutterbus://oldEight?from=a%20b&index=4&id=3"));
        intent = shadowOf(from).getNextStartedActivity();
        assertEquals(3, intent.getIntExtra("id", -1));
        assertEquals(4, intent.getIntExtra("index", -1));
        assertEquals("a%20b", intent.getStringExtra("from"));
    }

    @Test
    public void webviewerModeMapsToDetailFlag() throws Exception {
        Activity from = launcher();
        // {query, flag, detail}
        Object[][] rows = {{"mode=1", 1, 1}, {"mode=2", 7, 0}, {"mode=4", 8, 0}, {"mode=5", 9, 0}, {"mode=10", 9, 0},
                {"mode=6", 16, 0}, {"mode=6&action_type=2", 17, 0}, {"mode=6&action_type=3", 0, 0}, {"mode=11", 0, 0}, {"id=2", 0, 0}};
        // The table fixes the mapping: mode 1 gives flag 1 and is the only row with detail 1;
        // modes 2 and 4 give 7 and 8; 5 and 10 both give 9; 6 gives 16, or 17 with action_type 2,
        // but 0 with action_type 3; mode 11 and no mode give 0. The fallback is -1, so a result of
        // 0 means the extra is present and set to 0.
        for (Object[] row : rows) {
            assertTrue(PageRouter.openPageByUrl(from, "gn://webviewer?" + row[0]));
            Intent intent = shadowOf(from).getNextStartedActivity();
            assertEquals(row[0].toString(), row[1], intent.getIntExtra("flag", -1));
            assertEquals(row[0].toString(), row[2], intent.getIntExtra("detail", -1));
        }
        // 教程&说明(mode 4)显示路由带来的网址
        assertTrue(PageRouter.openPageByUrl(from, "gn://webviewer?mode=4&url=" + enc("https://app.example/page/help")));
        // The help page loads the url value into rtv_common in decoded form, unlike oldEight's raw
        // from value.
        Activity page = Robolectric.buildActivity(CommonDetailaActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertEquals("https://app.example/page/help", shadowOf((android.webkit.WebView) page.findViewById(R.id.rtv_common)).getLastLoadedUrl());
    }

    @Test
    public void enablePermissionGatesEveryRouteForNonVip() {
        Activity activity = launcher();
        // vip_state is read from store 0; writing 0 makes the user a non-VIP.
        SPUtils sp0 = new SPUtils(activity, 0);
        sp0.put("vip_state", 0);
        sp0.commit();
        // The router still returns true when it shows the VIP dialog instead of the page; the gate
        // works on guideList, a route not in the tables above.
        assertTrue(PageRouter.openPageByUrl(activity, "gn://guideList?enable_permission=1"));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.iv_vip_image));
        assertNull(shadowOf(activity).getNextStartedActivity());
        sp0.put("vip_state", 1);
        sp0.commit();
        // Once vip_state is 1, the same URL opens FingeringActivity.
        assertTrue(PageRouter.openPageByUrl(activity, "gn://guideList?enable_permission=1"));
        assertEquals(FingeringActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void malformedOrUnknownUrlsAreNotHandled() {
        Activity from = launcher();
        // In order: empty, an unknown scheme, a non-numeric id, allAlbum without its id, buy with
        // a title but no id, a non-numeric mode, a cut-off percent escape, and oldEightDetail
        // without its string fields.
        String[] urls = {"", "https://api.example/page", "gn://violinShopDetail?id=x", "flutterbus://allAlbum", "gf://buy?title=t",
                "gn://webviewer?mode=three", "gn://playVideo?title=%E5%8", "gn://oldEightDetail?name=a"};
        for (String url : urls) {
            // Each must return false and start no activity, so here a bad or missing parameter is
            // not replaced by a default, unlike oldEight's missing query.
            assertFalse(url, PageRouter.openPageByUrl(from, url));
            assertNull(url, shadowOf(from).getNextStartedActivity());
        }
    }
}
