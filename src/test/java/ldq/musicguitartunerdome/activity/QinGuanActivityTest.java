/*
 * Robolectric tests for the shop list screen reached through the router, and for the city picker
 * that feeds it. Device location is faked by putting a last known network location on the shadow
 * LocationManager and adding geocoder results to a static list that the Geocoder shadow returns.
 * The tests then poll the adapter lists of the two RecyclerViews for expected row counts and
 * cities. They also cover the saved city in SPUtils versus the located city, the picker's letter
 * index and search box, and how the adapters draw stars and tags when a row is re-bound.
 */
package ldq.musicguitartunerdome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ldq.musicguitartunerdome.PageRouter;
import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.TestSupport;
import ldq.musicguitartunerdome.adapter.CurrentAdapter;
import ldq.musicguitartunerdome.adapter.NearAdapter;
import ldq.musicguitartunerdome.base.BaseAdapter;
import ldq.musicguitartunerdome.bean.QinResult;
import ldq.musicguitartunerdome.fragment.MineFragment;
import ldq.musicguitartunerdome.util.SPUtils;
import me.yokeyword.indexablerv.IndexableLayout;

/**
 * 琴馆列表（gn://violinShopList）与选择城市：定位得到城市、按城市列出琴馆、滚动加载更多、换城市。
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = QinGuanActivityTest.DeviceGeocoder.class)
public class QinGuanActivityTest {
    /** 扮演设备的地理编码：应用每次 new Geocoder，所以结果放在静态字段里 */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static because the app creates a new Geocoder for each lookup, so each gets its own
         * shadow; device() appends to this list and tearDown replaces it, and while it is empty
         * every lookup returns no address.
         */
        static List<Address> addresses = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Coordinates and maxResults are ignored, so every lookup returns exactly the
            // addresses the current test added.
            return addresses;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.startServer();
        // Granted before any activity is built, so the screens' location code sees both
        // permissions as already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        // Replacing the list keeps a test's addresses from reaching the next test.
        DeviceGeocoder.addresses = new ArrayList<>();
        TestSupport.settle();
    }

    /** 设备最近一次网络定位，地理编码给出 subAdminArea / locality */
    private void device(String subAdminArea, String locality) {
        // The latitude and longitude only need to form a location; the Geocoder shadow never reads
        // them.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(30.25);
        location.setLongitude(120.16);
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        Address address = new Address(Locale.CHINA);
        address.setSubAdminArea(subAdminArea);
        address.setLocality(locality);
        // Appends rather than replaces, so a second call in one test leaves two addresses;
        // cityFallsBackBetweenSavedCityAndLocation clears the list first for that reason.
        DeviceGeocoder.addresses.add(address);
    }

    private QinGuanActivity open() {
        // Flutter 页面所在的 Activity 打开路由
        Activity container = Robolectric.buildActivity(Activity.class).setup().get();
        // The route must be handled (true) and its intent is only recorded on the container's
        // shadow, so it is taken from there and used to build the real screen with the route's
        // extras.
        assertTrue(PageRouter.openPageByUrl(container, "gn://violinShopList"));
        Intent intent = shadowOf(container).getNextStartedActivity();
        return Robolectric.buildActivity(QinGuanActivity.class, intent).setup().get();
    }

    private static List<?> rows(Activity activity, int id) {
        List<?> list = ((BaseAdapter<?>) ((RecyclerView) activity.findViewById(id)).getAdapter()).list;
        // A null list is read as empty, so size checks inside waitFor can run before any data has
        // arrived.
        return list == null ? new ArrayList<>() : list;
    }

    private static String city(Object row) {
        // Rows of rv_current are CurrentBean and rows of rv_near are NearbyBean; a row of any
        // other type throws ClassCastException here.
        return row instanceof QinResult.DataBean.CurrentBean ? ((QinResult.DataBean.CurrentBean) row).getCity()
                : ((QinResult.DataBean.NearbyBean) row).getCity();
    }

    @Test
    public void locatedCityListsShopsAndScrollingLoadsMoreNearby() {
        device(null, "杭州市");
        QinGuanActivity activity = open();
        // The first load gives 12 shops in the located city and a first page of 10 nearby shops.
        TestSupport.waitFor(() -> rows(activity, R.id.rv_current).size() == 12 && rows(activity, R.id.rv_near).size() == 10);
        assertEquals("杭州市", ((TextView) activity.findViewById(R.id.tv_current_city)).getText().toString());
        for (Object row : rows(activity, R.id.rv_current)) assertEquals("杭州市", city(row));
        // 同省（宁波）的琴馆排在附近列表的前面
        assertEquals("宁波市", city(rows(activity, R.id.rv_near).get(0)));

        NestedScrollView scroll = activity.findViewById(R.id.ns_view);
        // Bottom offset is content height minus viewport height, e.g. 2000 − 800 = 1200; the next
        // assertion makes sure there is room to scroll at all, or scrolling could never trigger
        // paging.
        int bottom = scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight();
        assertTrue(bottom > 0);
        scroll.scrollTo(0, bottom);
        // Reaching the bottom loads the next nearby page; 11 rows means that page held only one
        // shop.
        TestSupport.waitFor(() -> rows(activity, R.id.rv_near).size() == 11);
        // 第二页不足 10 条：再滚动不再请求
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, bottom);
        TestSupport.waitFor(() -> true);
        // The counts must stay at 11 and 12 after scrolling back down, showing that no third page
        // was requested and the current list was not reloaded.
        assertEquals(11, rows(activity, R.id.rv_near).size());
        assertEquals(12, rows(activity, R.id.rv_current).size());
    }

    /** 一个琴馆：等级 level，标签图片 tags */
    private static QinResult.DataBean.NearbyBean shop(int level, String... tags) {
        QinResult.DataBean.NearbyBean shop = new QinResult.DataBean.NearbyBean();
        shop.setLevel(level);
        List<QinResult.DataBean.CurrentBean.ViolinShopTagBean> list = new ArrayList<>();
        for (String image : tags) {
            list.add(new QinResult.DataBean.CurrentBean.ViolinShopTagBean());
            // Each tag is added first and then given its image through the last list slot.
            list.get(list.size() - 1).setImage(image);
        }
        shop.setViolinShopTag(list);
        return shop;
    }

    private static int star(RecyclerView.ViewHolder row, int id) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so the assertions
        // compare resource ids rather than bitmaps.
        return shadowOf(((ImageView) row.itemView.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aRowBoundToAnotherShopShowsOnlyThatShopsStarsAndTags() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Both adapters get the same checks; the raw BaseAdapter type lets a NearbyBean be bound
        // to either of them.
        for (BaseAdapter adapter : new BaseAdapter[]{new CurrentAdapter(a), new NearAdapter(a)}) {
            RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(a), 0);
            // The same holder is bound to a level-5 shop with a tag and then to a level-2 shop
            // with none, so stars or a tag badge left over from the first bind would make the
            // assertions fail.
            adapter.onBindViewHolder(row, 0, shop(5, "https://api.example/tag.png"));
            adapter.onBindViewHolder(row, 0, shop(2));
            // Level 2 shows the second star filled and the third empty, and with no tags the badge
            // view is hidden.
            assertEquals(R.mipmap.stars, star(row, R.id.iv_level2));
            assertEquals(R.drawable.star_empty, star(row, R.id.iv_level3));
            assertEquals(View.GONE, row.itemView.findViewById(R.id.iv_rz).getVisibility());
        }
    }

    @Test
    public void reachingTheBottomAgainBeforeTheNextPageArrivesAsksForItOnce() {
        SPUtils sp = new SPUtils(app, 1);
        sp.put("currentCity", "上海市");
        sp.commit();
        QinGuanActivity activity = open();
        TestSupport.waitFor(() -> rows(activity, R.id.rv_near).size() == 10);
        NestedScrollView scroll = activity.findViewById(R.id.ns_view);
        int bottom = scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight();
        // Bottom, top, then bottom again with no wait in between, so the second bottom is reached
        // while the first page request may still be pending; 20 rows (10 + 10) shows only one
        // extra page was fetched.
        scroll.scrollTo(0, bottom);
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, bottom);
        TestSupport.settle();
        assertEquals(20, rows(activity, R.id.rv_near).size());
    }

    @Test
    public void pickingAnotherCityStoresItAndReloadsTheList() {
        device(null, "杭州市");
        QinGuanActivity activity = open();
        TestSupport.waitFor(() -> rows(activity, R.id.rv_current).size() == 12);
        // Tapping the city starts the picker for result with request code 1 and passes the shown
        // city in the "city" extra.
        activity.findViewById(R.id.tv_current_city).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        assertEquals("杭州市", request.intent.getStringExtra("city"));

        LocationActivity picker = Robolectric.buildActivity(LocationActivity.class, request.intent).setup().get();
        assertEquals("杭州市", ((TextView) picker.findViewById(R.id.tv_current)).getText().toString());
        IndexableLayout index = picker.findViewById(R.id.indexable_layout);
        // The code takes the layout's first child as the city list and its second child as the
        // letter bar.
        RecyclerView cities = (RecyclerView) index.getChildAt(0);
        ViewGroup letters = (ViewGroup) index.getChildAt(1);
        for (int i = 0; i < letters.getChildCount(); i++) {
            // Tapping "S" jumps the list toward cities under that letter.
            if ("S".equals(((TextView) letters.getChildAt(i)).getText().toString())) letters.getChildAt(i).performClick();
        }
        View[] suzhou = new View[1];
        // Each check that fails scrolls the list 60 pixels further, so repeated checks walk down
        // the list until the Suzhou row is laid out.
        TestSupport.waitFor(() -> {
            for (int i = 0; i < cities.getChildCount(); i++) {
                TextView name = cities.getChildAt(i).findViewById(R.id.tv_city);
                if (name != null && "苏州市".equals(name.getText().toString())) suzhou[0] = cities.getChildAt(i);
            }
            if (suzhou[0] == null) cities.scrollBy(0, 60);
            return suzhou[0] != null;
        });
        suzhou[0].performClick();

        // Picking a city finishes the picker with RESULT_OK and stores both the city and its
        // province.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        SPUtils sp = new SPUtils(app, 1);
        assertEquals("苏州市", sp.get("currentCity", ""));
        assertEquals("江苏省", sp.get("currentArea", ""));

        // Hands the picker's result intent back to the list screen the way the system would on
        // return.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("苏州市", ((TextView) activity.findViewById(R.id.tv_current_city)).getText().toString());
        // Suzhou has 2 shops of its own, and the nearby list is reloaded to a full first page of
        // 10.
        TestSupport.waitFor(() -> rows(activity, R.id.rv_current).size() == 2);
        for (Object row : rows(activity, R.id.rv_current)) assertEquals("苏州市", city(row));
        assertEquals(10, rows(activity, R.id.rv_near).size());
    }

    @Test
    public void citySearchFiltersByNameOrPinyinPrefix() {
        LocationActivity picker = Robolectric.buildActivity(LocationActivity.class,
                new Intent(app, LocationActivity.class).putExtra("city", "").putExtra("flag", 0)).setup().get();
        EditText search = picker.findViewById(R.id.et_search);
        RecyclerView results = picker.findViewById(R.id.rv_search);
        View index = picker.findViewById(R.id.indexable_layout);

        search.setText("州");
        // Eight city names contain 州; while a query is shown, the result list replaces the letter
        // index.
        assertEquals(8, results.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(View.GONE, index.getVisibility());
        // 拼音只按前缀匹配，大小写不论："SU" 只有苏州，不含 "xiamen"/"nanjing" 中间的字母
        search.setText("SU");
        assertEquals(1, results.getAdapter().getItemCount());
        search.setText("jing");
        assertEquals(0, results.getAdapter().getItemCount());
        search.setText("厦");
        // Waits until the single result row is laid out so it can be clicked.
        TestSupport.waitFor(() -> results.getChildCount() == 1);
        results.getChildAt(0).findViewById(R.id.ll_item).performClick();
        assertEquals("厦门市", shadowOf(picker).getResultIntent().getStringExtra("city"));
        // A search pick sets the result city and stores its province, as a pick from the index
        // does.
        assertEquals("福建省", new SPUtils(app, 1).get("currentArea", ""));

        search.setText("");
        // Emptying the query hides the results and brings the index back.
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(View.VISIBLE, index.getVisibility());
    }

    @Test
    public void cityFallsBackBetweenSavedCityAndLocation() {
        // 没有定位：用保存的城市
        SPUtils sp = new SPUtils(app, 1);
        // With a saved city and no device location, the saved Beijing is used and gives 5 shops.
        sp.put("currentCity", "北京市");
        sp.commit();
        QinGuanActivity saved = open();
        TestSupport.waitFor(() -> rows(saved, R.id.rv_current).size() == 5);
        for (Object row : rows(saved, R.id.rv_current)) assertEquals("北京市", city(row));

        // 没有保存的城市：取最近一次定位，subAdminArea 不带"市"时取带"市"的 locality
        sp.clear();
        // The subAdminArea 西湖区 lacks 市 while the locality 杭州市 has it, so the locality is chosen.
        device("西湖区", "杭州市");
        QinGuanActivity located = open();
        assertEquals("杭州市", ((TextView) located.findViewById(R.id.tv_current_city)).getText().toString());
        TestSupport.waitFor(() -> rows(located, R.id.rv_current).size() == 12);

        // 不带"市"的 subAdminArea，没有 locality：用 subAdminArea
        DeviceGeocoder.addresses.clear();
        device("西湖区", null);
        assertEquals("西湖区", ((TextView) open().findViewById(R.id.tv_current_city)).getText().toString());
    }

    @Test
    public void couponTapKeepsTheSubAdminAreaWhenTheLocalityIsMissing() {
        device("西湖区", null);
        // Tapping the coupon on the home screen's MineFragment, with only a subAdminArea known,
        // stores that district as currentCity.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) f.getView().findViewById(R.id.iv_coupon).performClick();
        }
        assertEquals("西湖区", new SPUtils(app, 1).get("currentCity", ""));
    }
}
