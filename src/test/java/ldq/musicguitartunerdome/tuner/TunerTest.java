/*
 * Robolectric tests that drive the tuner screens end to end: the tune tab and its video ad, the
 * live tuner fed by a fake microphone, settings, song and mode lists, search history, and the
 * follow-along page. A sine source is installed into ShadowAudioRecord before each test, and the
 * static tone field picks the pitch the recorder thread hears while a test runs. Most tests either
 * set tone and poll with waitFor, or call MainActivity.display directly to feed readings on the
 * test thread. Each screen hop is checked through the next started Intent, which is then used to
 * open the following activity. Static state is reset after each test so it does not carry into the
 * next one.
 */
package ldq.musicguitartunerdome.tuner;

import static ldq.musicguitartunerdome.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import okhttp3.Dispatcher;

import ldq.musicguitartunerdome.PageRouter;
import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.TestSupport;
import ldq.musicguitartunerdome.activity.*;
import ldq.musicguitartunerdome.base.BaseAdapter;
import ldq.musicguitartunerdome.base.Url;
import ldq.musicguitartunerdome.base.okhttp.BaseHttpHelper;
import ldq.musicguitartunerdome.bean.SearchResult;
import ldq.musicguitartunerdome.fragment.QuDiaoFragment;
import ldq.musicguitartunerdome.fragment.TuneUpFragment;
import ldq.musicguitartunerdome.recording.AudioRecorder;
import ldq.musicguitartunerdome.util.SPUtils;

/** 调音：校音页签（权限、视频广告）、调音器（麦克风、校准、奖励）、设置、上弦板曲目与搜索、经典跟练 */
@RunWith(RobolectricTestRunner.class)
public class TunerTest {

    /** 正调七弦 a1 = 440 的目标频率 */
    private static final double[] STANDARD = {65.41, 73.42, 87.31, 98.00, 110.00, 130.81, 146.83};
    /**
     * The same permission is granted and echoed back in several tests, because the simulated
     * platform never answers a permission request by itself.
     */
    private static final String MIC = Manifest.permission.RECORD_AUDIO;
    /** 麦克风里的正弦音（Hz，0 为静音）；每次 read 都重新取数据源，采样计数放在外面 */
    private static volatile double tone;
    /**
     * This counter is never reset, so the sine phase runs on across reads and across tests; only
     * tone sets the frequency.
     */
    private static long n;

    /**
     * The application context that records every started Intent; next() takes Intents from it in
     * launch order.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.startServer();
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int off, int size, boolean blocking) {
                // Fills the buffer with samples taken at 44100 per second, at an amplitude of
                // 10000. For example, with tone = 65.41 one period is about 674 samples, and with
                // tone = 0 every sample is 0.
                for (int i = 0; i < size; i++, n++) data[off + i] = (short) (10000 * Math.sin(2 * Math.PI * tone * n / 44100));
                try {
                    // For example, a read of 4410 samples sleeps 100 ms.
                    Thread.sleep(size * 1000L / 44100);// 按实时送出
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the recorder thread can still see that it was
                    // asked to stop.
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // The recorder is shut down before its source is cleared.
        AudioRecorder.deinit();
        ShadowAudioRecord.clearSource();
        // tone and Url.isShowAdvert are static, so without these resets a later test would start
        // with a live pitch or with the ad already marked as watched.
        tone = 0;
        Url.isShowAdvert = false;
        TestSupport.settle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so its views can be
     * clicked as soon as this returns.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** 界面发出的下一个 Intent */
    private Intent next(Class<?> expected) {
        // Each call takes one queued Intent, so calls must follow the order in which the screens
        // launch. The class-name check makes a wrong destination fail right away.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private MainActivity standard() {
        // These are the same extras that closing the ad is asserted to send, so these tests open
        // the tuner that the ad leads to.
        return open(MainActivity.class, new Intent(app, MainActivity.class).putExtra("mode", 0).putExtra("reload", 1));
    }

    /** 录音线程的读数：七弦依次各在标准音上十次 */
    private static void tuneAll(MainActivity main) {
        // The same frequency goes in both frequency arguments, ten readings per string from one to
        // seven, seventy calls in all. Ten is the number the touch test shows is needed to mark a
        // string.
        for (double f : STANDARD) for (int i = 0; i < 10; i++) main.display("", f, f, 0, 0);
    }

    private static Dispatcher network() {
        return BaseHttpHelper.getNormalClient().dispatcher();
    }

    /** 等开页时的请求都回来 */
    private static void settle() {
        // Polls only the normal OkHttp client's dispatcher until nothing is running or queued.
        // Calls made through any other client are not waited for.
        waitFor(() -> network().runningCallsCount() + network().queuedCallsCount() == 0);
    }

    private static String today() {
        // Uses the same day format as the success_date value that the reward tests compare with.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    @SuppressWarnings("unchecked")
    private static List<RecyclerView.OnScrollListener> scrollListeners(RecyclerView list) throws Exception {
        // Reads RecyclerView's private listener list so the test can send SCROLL_STATE_IDLE to
        // every listener itself.
        java.lang.reflect.Field f = RecyclerView.class.getDeclaredField("mScrollListeners");
        f.setAccessible(true);
        return (List<RecyclerView.OnScrollListener>) f.get(list);
    }

    /** The adapter's rows; none until the first reply has come. */
    private static List<?> rows(RecyclerView list) {
        // list stays null until the adapter receives its first reply. Mapping null to an empty
        // list lets the waitFor size checks poll without throwing.
        List<?> rows = ((BaseAdapter<?>) list.getAdapter()).list;
        return rows == null ? java.util.Collections.emptyList() : rows;
    }

    /** Flutter 页面（以普通 Activity 代替）经 PageRouter 打开 url */
    private static Intent route(String url) {
        // The router has to report that it accepted the URL. The Intent is taken from this
        // activity's shadow, not from the application's.
        Activity flutter = open(Activity.class, null);
        assertTrue(PageRouter.openPageByUrl(flutter, url));
        return shadowOf(flutter).getNextStartedActivity();
    }

    /**
     * Kept so that tests can read the permission request made by the host activity after a tab
     * button is clicked.
     */
    private HomeActivity home;

    /** 首页第二个页签 */
    private View tuneTab() {
        home = open(HomeActivity.class, null);
        // The second bottom button switches to the tuning tab; its fragment is then found among
        // the attached fragments.
        home.findViewById(R.id.rb_btn2).performClick();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof TuneUpFragment) return f.getView();
        throw new AssertionError("no tune tab");
    }

    @Test
    public void tuneButtonsPassTheMicrophonePermissionAndTheVideoAdIntoTheTuner() {
        View tab = tuneTab();
        // 两个调音按钮整个在屏幕里
        for (int id : new int[]{R.id.btn1, R.id.btn2}) {
            android.graphics.Rect shown = new android.graphics.Rect();
            // A visible rect whose height equals the full view height means the button is not cut
            // off by the screen edge.
            assertTrue(tab.findViewById(id).getGlobalVisibleRect(shown) && shown.height() == tab.findViewById(id).getHeight());
        }
        ImageView background = tab.findViewById(R.id.iv_top_bg);
        // Waits until the banner image has loaded.
        waitFor(() -> background.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);// 轮播图(占位是形状)
        SPUtils sp1 = new SPUtils(app, 1);
        // The tune button needs a stored video ad to show, so the test waits until file 1 holds
        // one.
        waitFor(() -> !"".equals(sp1.get("videoadavertising", "")));

        tab.findViewById(R.id.btn1).performClick();
        // The first button asks for the microphone first, with request code 120, before it opens
        // anything.
        assertEquals(120, shadowOf(home).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(MIC);
        // The result is delivered by hand after granting, because the shadow does not call back on
        // its own.
        home.onRequestPermissionsResult(120, new String[]{MIC}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent adIntent = next(VideoCloudDialog.class);
        assertEquals("https://api.example/video/ad6.mp4", adIntent.getStringExtra("video_path"));
        VideoCloudDialog ad = open(VideoCloudDialog.class, adIntent);
        View close = ad.findViewById(R.id.iv_close_btn);
        assertEquals(View.GONE, close.getVisibility());
        // The close button stays hidden until five seconds of main-looper time have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        // Closing after the wait marks the ad as watched and goes on to the plain tuner with mode
        // 0 and reload 1.
        assertTrue(Url.isShowAdvert);
        assertTrue(ad.isFinishing());
        Intent standard = next(MainActivity.class);
        assertEquals(0, standard.getIntExtra("mode", -1));
        assertEquals(1, standard.getIntExtra("reload", 0));

        // 看过广告：紧五弦直接进入调音
        tab.findViewById(R.id.btn2).performClick();
        MainActivity main = open(MainActivity.class, next(MainActivity.class));
        assertEquals("紧五弦/降B调", text(main, R.id.tv_title_header));
        // 116.54 Hz is the exact target for string five in this mode, so the reading lands on 标准.
        main.display("", 0, 116.54, 0, 0);
        assertEquals("五弦  标准", text(main, R.id.tv_tips));
        assertEquals("116.54 Hz", text(main, R.id.tv_standard_value));

        tab.findViewById(R.id.iv_help).performClick();
        // The help icon opens the rule page with flag 3.
        assertEquals(3, next(RuleActivity.class).getIntExtra("flag", 0));
    }

    @Test
    public void onlyVipMaySkipTheAdAndWithoutOneGivenTheFirstServedPlays() {
        Intent given = new Intent(app, VideoCloudDialog.class).putExtra("video_path", "https://api.example/video/ad6.mp4")
                .putExtra("close_time", 5).putExtra("type", 121).putExtra("id", 6);
        VideoCloudDialog ad = open(VideoCloudDialog.class, given);
        // Without VIP, skip leads to the VIP page and leaves the ad unwatched.
        ad.findViewById(R.id.iv_jump_btn).performClick();
        Intent vipPage = next(CommonDetailaActivity.class);
        assertEquals(22, vipPage.getIntExtra("flag", 0));
        assertEquals("https://app.example/page/vip-page", vipPage.getStringExtra("url"));
        assertFalse(Url.isShowAdvert);
        assertTrue(ad.isFinishing());

        SPUtils sp0 = new SPUtils(app, 0);
        // With vip_state = 1 in file 0, skip goes to the tuner in mode 2 and counts as watched.
        sp0.put("vip_state", 1);
        sp0.commit();
        open(VideoCloudDialog.class, given).findViewById(R.id.iv_jump_btn).performClick();
        assertEquals(2, next(MainActivity.class).getIntExtra("mode", 0));
        assertTrue(Url.isShowAdvert);

        // 没有给出广告：取服务端第一条视频广告，点视频打开它的页面
        HomeActivity.area = null;
        VideoCloudDialog served = open(VideoCloudDialog.class, null);
        // With no extras the dialog fetches its own ad, so the test waits for the close button
        // rather than advancing a fixed time.
        waitFor(() -> served.findViewById(R.id.iv_close_btn).getVisibility() == View.VISIBLE);
        // Tapping the video opens that ad's page with action 1, its url and its title.
        served.findViewById(R.id.rl_video_top).performClick();
        Intent page = next(CommonDetailaActivity.class);
        assertEquals(1, page.getIntExtra("action", 0));
        assertEquals("https://app.example/page/article?id=7&type=2", page.getStringExtra("url"));
        assertEquals("《流水》名家示范", page.getStringExtra("title"));
    }

    /** 视频广告播放器（替身）显示的状态与地址 */
    private static String player(Activity ad) {
        // Assumes the first child of video_view is a TextView.
        return ((TextView) ((android.view.ViewGroup) ad.findViewById(R.id.video_view)).getChildAt(0)).getText().toString();
    }

    @Test
    public void anAdWithAnIdButNoPathPlaysTheServedOne() {
        // An id with no path still ends up playing the served ad's address.
        VideoCloudDialog ad = open(VideoCloudDialog.class, new Intent(app, VideoCloudDialog.class).putExtra("id", 6).putExtra("close_time", 5));
        waitFor(() -> player(ad).endsWith("https://api.example/video/ad6.mp4"));
    }

    @Test
    public void backBeforeTheServedAdArrivesPlaysNothing() {
        // 这几步都不处理主线程消息，广告的回复一定在返回键之后才到
        ActivityController<VideoCloudDialog> ad = Robolectric.buildActivity(VideoCloudDialog.class, null).create().start().resume();
        // Back is pressed before any reply has been handled.
        ad.get().onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        ad.pause().stop().destroy();
        // Once the late reply has been handled, the player must still be idle.
        settle();
        assertEquals("idle", player(ad.get()));
    }

    @Test
    public void aFedToneMarksItsStringAndADetunedOneShowsHowFarAndWhichWay() {
        // Set before the tuner opens so the first reads already carry string one's pitch.
        tone = 65.41;
        MainActivity main = standard();
        assertEquals(View.VISIBLE, main.findViewById(R.id.reload).getVisibility());
        // The first icon is polled because marking a string takes several live readings from the
        // recorder thread.
        waitFor(() -> main.findViewById(R.id.iv_icon1).getVisibility() == View.VISIBLE);
        assertEquals("一弦  标准", text(main, R.id.tv_tips));
        assertEquals("65.41 Hz", text(main, R.id.tv_standard_value));
        // Only the string that was tuned gets marked.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.iv_icon2).getVisibility());
        for (double hz : new double[]{67.5, 63.2}) {
            tone = hz;
            String tips = hz > STANDARD[0] ? "一弦  偏高" : "一弦  偏低";
            // 67.5 is above 65.41, so 偏高 is expected; 63.2 is below it, so 偏低. The shown frequency
            // must also be within 0.1 Hz of the fed tone.
            waitFor(() -> tips.equals(text(main, R.id.tv_tips))
                    && Math.abs(Double.parseDouble(text(main, R.id.tv_current_hz).replace(" Hz", "")) - hz) < 0.1);
        }
    }

    @Test
    public void allSevenLoggedOutAskForLoginAndTheLoginRewards() {
        // No token is stored here, so the user is logged out.
        MainActivity main = standard();
        settle();
        tuneAll(main);
        // After all seven strings the last icon is shown and a dialog opens that shows a
        // placeholder count and a login button.
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_icon7).getVisibility());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("您已成功调音 xxx 次", text(dialog, R.id.tv_times));
        // The success day is written to file 2 even without a login.
        assertEquals(today(), new SPUtils(app, 2).get("success_date", ""));

        dialog.findViewById(R.id.iv_login_btn).performClick();
        LoginActivity login = open(LoginActivity.class, next(LoginActivity.class));
        ((CheckBox) login.findViewById(R.id.cb_box)).setChecked(true);
        ((TextView) login.findViewById(R.id.et_phone)).setText("13800000001");
        ((TextView) login.findViewById(R.id.et_pass)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        // Logging in replaces the dialog with a new one, so the test waits for a different
        // instance.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        AlertDialog reward = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(text(reward, R.id.tv_times).matches("您已成功调音 [1-9]\\d* 次"));
        // The reward dialog has a real count and no login button.
        assertEquals(View.GONE, reward.findViewById(R.id.iv_login_btn).getVisibility());
        ReflectionHelpers.callInstanceMethod(main, "onDestroy");// 离开调音页
    }

    @Test
    public void theRewardIsUploadedOnceADay() {
        SPUtils sp0 = new SPUtils(app, 0);
        // A token makes the user logged in. A past success_date means today's reward has not been
        // given yet.
        sp0.put("token", "seed-token-user-1");
        sp0.commit();
        SPUtils sp2 = new SPUtils(app, 2);
        sp2.put("success_date", "2000-01-01");
        sp2.commit();
        MainActivity main = standard();
        settle();
        tuneAll(main);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog reward = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(text(reward, R.id.tv_times).matches("您已成功调音 [1-9]\\d* 次"));
        assertEquals(today(), sp2.get("success_date", ""));
        // The banner in the reward dialog opens the detail page with flag 5 and id 4.
        reward.findViewById(R.id.iv_adver).performClick();
        Intent ad = next(CommonDetailaActivity.class);
        assertEquals(5, ad.getIntExtra("flag", 0));
        assertEquals(4, ad.getIntExtra("id", 0));

        // 同一天再调完七弦：不再上传，也不弹框
        MainActivity again = standard();
        settle();
        tuneAll(again);
        // A second full tuning on the same day leaves no call pending. This is checked right after
        // the readings.
        assertEquals(0, network().runningCallsCount() + network().queuedCallsCount());
        // No new dialog shows, so the latest one is still the first reward.
        assertSame(reward, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void autoChoiceSplitsAtMidpointsAndATouchedStringCountsOnlyAfterItsTone() {
        MainActivity main = standard();
        // mid = 65.41 + (73.42 − 65.41) / 2 = 69.415. At exactly this value string one is chosen
        // and shown as 偏高.
        double mid = STANDARD[0] + (STANDARD[1] - STANDARD[0]) / 2;
        main.display("", 0, mid, 0, 0);
        assertTrue(((RadioButton) main.findViewById(R.id.radio1)).isChecked());
        assertEquals("一弦  偏高", text(main, R.id.tv_tips));
        // The smallest double above mid already picks string two, as 偏低, so the boundary itself
        // belongs to the lower string.
        main.display("", 0, Math.nextUp(mid), 0, 0);
        assertTrue(((RadioButton) main.findViewById(R.id.radio2)).isChecked());
        assertEquals("二弦  偏低", text(main, R.id.tv_tips));
        // 146.83 + 9.9 = 156.73 still maps to string seven, as 偏高.
        main.display("", 0, STANDARD[6] + 9.9, 0, 0);
        assertEquals("七弦  偏高", text(main, R.id.tv_tips));
        // 55.41 lies 10 Hz below string one and is ignored, so the last state stays.
        main.display("", 0, STANDARD[0] - 10, 0, 0);// 窗口之外：不变
        assertEquals("七弦  偏高", text(main, R.id.tv_tips));

        // 触摸三弦：手动，放参考音；放完之前的读数不计入校准
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.normal_tone3f),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        main.findViewById(R.id.radio3).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("手动", text(main, R.id.tv_is_auto));
        // In manual mode a reading near string one is still judged against string three.
        main.display("", 0, STANDARD[0], 0, 0);
        assertEquals("三弦  偏低", text(main, R.id.tv_tips));
        for (int i = 0; i < 10; i++) main.display("", 0, STANDARD[2], 0, 0);
        assertEquals("三弦  标准", text(main, R.id.tv_tips));
        // Ten correct readings during playback update the tip but do not mark the string.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.iv_icon3).getVisibility());
        // One second of looper time ends the 1000 ms reference tone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < 10; i++) main.display("", 0, STANDARD[2], 0, 0);
        // After playback the same ten readings mark string three.
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_icon3).getVisibility());
    }

    @Test
    public void theReferencePitchSetInSettingsIsWhatTheTunerTunesTo() {
        tuneTab().findViewById(R.id.iv_setting).performClick();
        SettingActivity setting = open(SettingActivity.class, next(SettingActivity.class));
        SeekBar a1 = setting.findViewById(R.id.seekBar1);
        // Both checked pairs, 60 for 440 and 20 for 400, fit a1 = 380 + progress.
        assertEquals(60, a1.getProgress());
        a1.setProgress(20);
        assertEquals("a1=400HZ", text(setting, R.id.tv_sampling_rate));

        MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class).putExtra("mode", 0));
        // With a1 = 400, string five's target is 110 × 400 / 440 = 100.0 Hz. The new value is read
        // when the tuner opens.
        main.display("", 0, 100.0, 0, 0);
        assertEquals("五弦  标准", text(main, R.id.tv_tips));
        assertEquals("100.0 Hz", text(main, R.id.tv_standard_value));

        setting.findViewById(R.id.tv_reset).performClick();
        assertEquals(60, a1.getProgress());
        // Reset stores the pitch in hertz, 440, not the bar progress.
        assertEquals(440, app.getSharedPreferences("setting", 0).getInt("progress1", 0));
    }

    @Test
    public void songTunerListsSongsByTabRefreshesAndTunesToTheTappedOne() throws Exception {
        PermissionActivity permission = open(PermissionActivity.class, route("gn://songTunerList"));
        // The song route goes through the permission page with request code 122 before it lists
        // songs.
        assertEquals(122, shadowOf(permission).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(MIC);
        permission.onRequestPermissionsResult(122, new String[]{MIC}, new int[]{PackageManager.PERMISSION_GRANTED});
        SongListActivity songs = open(SongListActivity.class, next(SongListActivity.class));
        TabLayout tabs = songs.findViewById(R.id.tb_id);
        assertEquals("曲目", tabs.getTabAt(0).getText());
        assertEquals("调式", tabs.getTabAt(1).getText());
        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) songs.findViewById(R.id.vp_id)).getAdapter();
        // The fragment returned by getItem(0) is the one whose view is on screen.
        QuDiaoFragment pieces = (QuDiaoFragment) pages.getItem(0);
        RecyclerView list = pieces.getView().findViewById(R.id.rv_song);
        // A first page of 10 rows, with the highest index first.
        waitFor(() -> rows(list).size() == 10);
        assertEquals("长门怨", ((SearchResult.DataBean) rows(list).get(0)).getName());// index 倒序
        // 滑到底：第一页满 10 条，再取第二页
        list.scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idle();
        // With ten rows and the last one in view, an IDLE scroll state asks for page two, giving
        // 11 rows.
        for (RecyclerView.OnScrollListener l : scrollListeners(list)) l.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        waitFor(() -> rows(list).size() == 11);

        // 下拉刷新：从第一页重来，不重复
        pieces.onRefresh();
        SwipeRefreshLayout refresh = pieces.getView().findViewById(R.id.srl_view);
        waitFor(() -> !refresh.isRefreshing());
        assertEquals(10, rows(list).size());

        tabs.getTabAt(1).select();
        RecyclerView modes = pages.getItem(1).getView().findViewById(R.id.rv_song);
        // The mode tab loads its own list of 6.
        waitFor(() -> rows(modes).size() == 6);

        waitFor(() -> list.getChildCount() > 2);
        list.getChildAt(2).performClick();// 胡笳十八拍：五弦 bB
        Intent tune = next(MainActivity.class);
        // Tapping a song opens the tuner in mode 1, with that song's title and string-five name.
        assertEquals(1, tune.getIntExtra("mode", 0));
        MainActivity main = open(MainActivity.class, tune);
        assertEquals("胡笳十八拍", text(main, R.id.tv_title_header));
        assertEquals("bB", text(main, R.id.tv_five));
        main.display("", 0, 116.54, 0, 0);
        // 116.54 Hz is string five's target for this piece.
        assertEquals("五弦  标准", text(main, R.id.tv_tips));
    }

    @Test
    public void songPageWithoutAFlagTakesAPull() {
        android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        QuDiaoFragment none = new QuDiaoFragment();
        // Added with no arguments, so the fragment has no flag.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, none).commitNow();
        none.onRefresh();
        // Refreshing without a flag ends with the spinner off and no request left showing.
        assertFalse(((SwipeRefreshLayout) none.getView().findViewById(R.id.srl_view)).isRefreshing());
    }

    @Test
    public void searchRecommendsAndSearchesOnlyOnceTypingStops() throws Exception {
        SongListActivity songs = open(SongListActivity.class, null);
        songs.findViewById(R.id.et_search).performClick();
        SearchActivity search = open(SearchActivity.class, next(SearchActivity.class));
        RecyclerView recommended = search.findViewById(R.id.rv_search);
        // Recommendations load when the page opens and are shown before anything is typed.
        waitFor(() -> rows(recommended).size() == 6);
        assertTrue(recommended.isShown());

        TextView input = search.findViewById(R.id.et_search);
        RecyclerView results = search.findViewById(R.id.rv_search_http);
        input.setText("流");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The second edit comes before 1.5 s have passed, so it restarts the wait.
        input.setText("平沙");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        // Real time passes while the looper clock stays still, so an empty result afterwards means
        // no query was sent.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rows(results).isEmpty());// 停下不到 1.5 秒：还没有查询
        waitFor(() -> results.getChildCount() == 1);
        // Results replace the recommendations once the query returns.
        assertFalse(recommended.isShown());
        assertEquals(1, rows(results).size());
        String row = ((TextView) results.getChildAt(0).findViewById(R.id.tv_title)).getText().toString();
        // Each result row starts with the name and a separator.
        assertTrue(row, row.startsWith("平沙落雁    -    "));

        results.getChildAt(0).performClick();
        assertEquals("平沙落雁", ((SearchResult.DataBean) next(MainActivity.class).getSerializableExtra("DataBean")).getName());
        // A chosen result goes to history slot 0.
        assertEquals("平沙落雁", app.getSharedPreferences("MusicGuitarTuner", 0).getString("search_history0", ""));
    }

    @Test
    public void historyKeepsFiveNewestFirstAndRowsCanBeReusedDeletedOrCleared() {
        SharedPreferences.Editor editor = app.getSharedPreferences("MusicGuitarTuner", 0).edit();
        // Seeds slots 0 to 4 with A to E, newest first.
        for (int i = 0; i < 5; i++) editor.putString("search_history" + i, "ABCDE".substring(i, i + 1));
        editor.commit();
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity search = controller.get();
        RecyclerView recommended = search.findViewById(R.id.rv_search);
        waitFor(() -> recommended.getChildCount() == 6);
        String picked = ((SearchResult.DataBean) rows(recommended).get(0)).getName();
        recommended.getChildAt(0).performClick();
        // History is reloaded on resume. The tapped recommendation goes to the front and E drops
        // off, keeping five entries.
        controller.pause().resume();
        RecyclerView history = search.findViewById(R.id.rv_search_history);
        assertEquals(Arrays.asList(picked, "A", "B", "C", "D"), rows(history));

        waitFor(() -> history.getChildCount() == 5);
        // Deletes the second row, which is A.
        history.getChildAt(1).findViewById(R.id.iv_clear).performClick();
        assertEquals(Arrays.asList(picked, "B", "C", "D"), rows(history));
        waitFor(() -> history.getChildCount() == 4);
        history.getChildAt(2).performClick();
        // Tapping a history row copies its text into the input.
        assertEquals("C", text(search, R.id.et_search));

        search.findViewById(R.id.btn_clear).performClick();
        assertTrue(rows(history).isEmpty());
        // Clearing empties the list and hides the history block.
        assertEquals(View.GONE, search.findViewById(R.id.ll_history).getVisibility());
    }

    @Test
    public void followAlongTunesToThePieceFromItsRouteAndPlaysItsVideo() throws Exception {
        // Granted in advance, so the permission page finishes at once and forwards the request.
        shadowOf(app).grantPermissions(MIC);
        StringBuilder url = new StringBuilder("gn://oldEightDetail?name=" + URLEncoder.encode("仙翁操", "UTF-8") + "&describe=d");
        String[] keys = {"One", "Two", "Three", "Four", "Five", "Six", "Seven"};
        int[] powers = {3, 5, 8, 10, 12, 15, 17};
        for (int i = 0; i < 7; i++) {
            String json = "{\"name\":\"" + keys[i] + "\",\"base\":8,\"power\":" + powers[i] + "}";
            // Each string's JSON is encoded twice. Every entry uses base 8 and a different power.
            url.append('&').append(keys[i]).append("String=").append(URLEncoder.encode(URLEncoder.encode(json, "UTF-8"), "UTF-8"));
        }
        PermissionActivity permission = open(PermissionActivity.class,
                route(url + "&video_url=https://api.example/video/ad6.mp4&standard_value=432"));
        assertTrue(permission.isFinishing());
        tone = 108;// a1 = 432：五弦 432 / 8 × 2
        GenlianActivity genlian = open(GenlianActivity.class, next(GenlianActivity.class));
        assertEquals("仙翁操", text(genlian, R.id.tv_document));
        assertEquals("Five", text(genlian, R.id.tv_five));
        waitFor(() -> "五弦  标准".equals(text(genlian, R.id.tv_tips)));
        // The gauge keeps the route's a1, 432, as its standard.
        assertEquals(432.0, (double) ReflectionHelpers.getField(genlian.findViewById(R.id.dashboard_view_1), "mStandardSize"), 0);
        tone = 96.8;// 四弦 96.22
        // 96.8 is above the 96.22 target, so string four shows 偏高.
        waitFor(() -> "四弦  偏高".equals(text(genlian, R.id.tv_tips)));

        genlian.findViewById(R.id.iv_btn_genlian).performClick();
        Intent video = next(VideoCloudActivity.class);
        // The follow-along button plays the video_url from the route, and the player shows the
        // piece's name.
        assertEquals("https://api.example/video/ad6.mp4", video.getStringExtra("videoURL"));
        VideoCloudActivity player = open(VideoCloudActivity.class, video);
        assertEquals("仙翁操", text(player, R.id.title));
        player.findViewById(R.id.iv_back).performClick();
        // The back icon closes the player.
        assertTrue(player.isFinishing());
    }
}
