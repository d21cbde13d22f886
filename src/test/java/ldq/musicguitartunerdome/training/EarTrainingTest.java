/*
 * Tests the ear-training and ancient-tuning pages, which take their target pitches from the script
 * in src/main/assets/index.html and listen to the microphone. No real WebView runs. The test takes
 * the JavaScript an activity asked its WebView to evaluate, runs it with the page script in Rhino,
 * and hands the JSON string the script produced back through the activity's "android" JavaScript
 * interface. The microphone shadow is fed a sine at the static frequency tone, so setting tone is
 * how a test plays a string. Along the way it checks permission request code 123, the score
 * dialog, sharing and the manual or automatic string choice.
 */
package ldq.musicguitartunerdome.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ldq.musicguitartunerdome.PageRouter;
import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.TestSupport;
import ldq.musicguitartunerdome.activity.AncientActivity;
import ldq.musicguitartunerdome.activity.GufaActivity;
import ldq.musicguitartunerdome.activity.TrainingActivity;
import ldq.musicguitartunerdome.activity.TrainingZhunActivity;
import ldq.musicguitartunerdome.recording.AudioRecorder;

/**
 * 练耳（徽法律/准法律/十二平均律测评）与古法调琴：页面脚本由 Rhino 运行，麦克风由 ShadowAudioRecord 喂入正弦音。
 */
@RunWith(RobolectricTestRunner.class)
public class EarTrainingTest {
    /**
     * Check-mark views for strings one to seven, in order.
     */
    private static final int[] ICONS = {R.id.iv_icon1, R.id.iv_icon2, R.id.iv_icon3, R.id.iv_icon4, R.id.iv_icon5, R.id.iv_icon6, R.id.iv_icon7};
    /**
     * Text between the first <script> and </script> tags of the page, loaded once for the class.
     */
    private static String script;
    /** 麦克风里的音高（Hz），0 为静音；采样计数放在数据源之外 */
    private static volatile double tone;
    /**
     * It is never reset, so the sine's phase carries on across reads and across tests.
     */
    private static long n;
    /**
     * Every MediaPlayer created during a test, in creation order, added by the create listener in
     * setUp.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void readPage() throws Exception {
        // The path is relative to the working directory of the test run.
        String html = new String(Files.readAllBytes(Paths.get("src/main/assets/index.html")), StandardCharsets.UTF_8);
        // The + 8 skips the "<script>" tag itself; only the first script block is used.
        script = html.substring(html.indexOf("<script>") + 8, html.indexOf("</script>"));
    }

    @Before
    public void setUp() {
        tone = 0;
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int off, int size, boolean blocking) {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException ignored) {
                }
                for (int i = 0; i < size; i++, n++) {
                    data[off + i] = (short) (12000 * Math.sin(2 * Math.PI * tone * n / 44100));
                }
                return size;
            }
        });
        // Every data source gets default media info, so the players can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() {
        // ShareAction.last is static and is cleared so the next test starts with no recorded
        // share.
        AudioRecorder.deinit();
        ShadowAudioRecord.clearSource();
        ShareAction.last = null;
        TestSupport.settle();
    }

    /** 像 WebView 那样运行页面脚本与活动送出的那句 JS，返回页面交给 window.android.onReceive 的字符串 */
    private static String page(String js) {
        // Each call gets a fresh scope in which window.android.onReceive stores its argument in
        // result; if the call never reaches onReceive, the returned string is "undefined".
        Context cx = Context.enter();
        try {
            Scriptable scope = cx.initStandardObjects();
            cx.evaluateString(scope, "var result; var window = {android: {onReceive: function (s) { result = s; }}};", "setup", 1, null);
            cx.evaluateString(scope, script, "index.html", 1, null);
            cx.evaluateString(scope, js, "call", 1, null);
            return Context.toString(scope.get("result", scope));
        } finally {
            // exit pairs with enter on this thread even when evaluation throws.
            Context.exit();
        }
    }

    /** 执行活动在 WebView 中求值的 JS，并以页面算出的结果回调活动的 JsInterface */
    private static String playPage(Activity activity, int webViewId) throws Exception {
        WebView web = activity.findViewById(webViewId);
        // The last script the activity evaluated in that WebView; null means the activity never
        // got that far.
        String js = shadowOf(web).getLastEvaluatedJavascript();
        assertNotNull("no script evaluated", js);
        String json = page(js);
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        // The bridge's class is known only at run time, so its public onReceive(String) is called
        // by reflection.
        bridge.getClass().getMethod("onReceive", String.class).invoke(bridge, json);
        return json;
    }

    private static double rate(String json, int i) {
        JsonArray a = JsonParser.parseString(json).getAsJsonArray();
        // Rounds entry i's rate half-up to two decimals, the form the tests compare with the "X
        // Hz" texts, e.g. 65.406 becomes 65.41.
        return new BigDecimal(a.get(i).getAsJsonObject().get("rate").getAsDouble()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /** 处理录音线程送来的读数（不走时钟），直到条件成立 */
    private static void until(BooleanSupplier condition) {
        // Up to 3000 rounds of idling plus a 10 ms sleep, about 30 s, before the final assertion.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /**
     * Advances the main looper clock a full second before each click.
     */
    private static void click(Activity a, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));// 防连点
        a.findViewById(id).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void touch(View v) {
        // A down and an up event at (1,1) go through the touch path, so touch listeners on the
        // view run, which performClick would not trigger.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void huiFaTrainingScoresMarkedStringsAndSharesThePracticeImage() throws Exception {
        TestSupport.startServer();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(PageRouter.openPageByUrl(host, "gn://earPractice"));
        Intent open = shadowOf(host).getNextStartedActivity();
        TrainingActivity training = Robolectric.buildActivity(TrainingActivity.class, open).setup().get();
        click(training, R.id.iv_btn_hui);
        // Without the microphone permission the button only asks for it, with code 123, and runs
        // no script.
        assertEquals(123, shadowOf(training).getLastRequestedPermission().requestCode);
        assertNull(shadowOf((WebView) training.findViewById(R.id.webView)).getLastEvaluatedJavascript());
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Reporting the grant with code 123 is what makes the activity evaluate its script.
        training.onRequestPermissionsResult(123, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Once the page's JSON comes back, the activity opens TrainingZhunActivity with func 1 and
        // that same JSON as jsresult.
        String json = playPage(training, R.id.webView);
        Intent zhun = shadowOf(training).getNextStartedActivity();
        assertEquals(1, zhun.getIntExtra("func", 0));
        assertEquals(json, zhun.getStringExtra("jsresult"));

        TrainingZhunActivity a = Robolectric.buildActivity(TrainingZhunActivity.class, zhun).setup().get();
        assertEquals("徽法律泛音调弦", text(a, R.id.tv_title_name));
        a.findViewById(R.id.iv_play).performClick();// 第一步放五弦示范音
        // The first player created plays the a5 sample and is already playing.
        assertEquals(R.raw.a5, shadowOf(players.get(0)).getSourceResId());
        assertTrue(players.get(0).isPlaying());
        // Seven next clicks step past the string steps into the test.
        for (int i = 0; i < 7; i++) a.findViewById(R.id.iv_next).performClick();
        // 测评：七个 6 秒窗口，前四弦在各自窗口内喂准音，后三弦静音 -> 4 分
        for (int s = 0; s < 7; s++) {
            // Each window shows its string's target rounded to two decimals.
            double target = rate(json, s);
            assertEquals(target + " Hz", text(a, R.id.tv_standard_value));
            if (s < 4) {
                tone = target;
                View icon = a.findViewById(ICONS[s]);
                // With the target tone fed, the string's check mark appears within its window;
                // this wait uses real time for the recording thread, not the looper clock.
                until(() -> icon.getVisibility() == View.VISIBLE);
            } else {
                tone = 0;
            }
            // 6050 ms on the main looper clock closes the window with 50 ms to spare, while the
            // recording thread keeps running in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6050));
        }
        assertEquals(66.0, rate(json, 0), 0);// 徽法律一弦 C = 110/2 × 6/5，不是平均律的 65.41
        // The score dialog appears asynchronously.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The private result field is read by reflection; with four strings marked, its image name
        // ends in practice-4.png.
        Field result = TrainingZhunActivity.class.getDeclaredField("result");
        result.setAccessible(true);
        assertTrue(((ldq.musicguitartunerdome.bean.CeZhunResult) result.get(a)).getData().getImg().endsWith("practice-4.png"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Clicking share closes the dialog and shares to WeChat Moments with an image attached.
        dialog.findViewById(R.id.iv_share).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, ShareAction.last.getPlatform());
        assertNotNull(ShareAction.last.getMedia());
        // 微信分享回调的广播关闭本页
        app.sendBroadcast(new Intent("sample.broadcast.action"));
        // Idling delivers the broadcast before the finish check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void twelveToneOpensDirectlyWithEqualTemperedTargetsAndStepTones() {
        // The permission is granted beforehand, so the twelve-tone button opens the next page at
        // once.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        TrainingActivity training = Robolectric.buildActivity(TrainingActivity.class).setup().get();
        click(training, R.id.iv_btn_shier);
        Intent zhun = shadowOf(training).getNextStartedActivity();
        // func 3 with no jsresult: these targets are not computed by the page script.
        assertEquals(3, zhun.getIntExtra("func", 0));
        assertNull(zhun.getStringExtra("jsresult"));
        TrainingZhunActivity a = Robolectric.buildActivity(TrainingZhunActivity.class, zhun).setup().get();
        assertEquals("十二平均律散音调弦", text(a, R.id.tv_title_name));
        a.findViewById(R.id.iv_next).performClick();
        a.findViewById(R.id.iv_play).performClick();// 每一步放该弦的示范音
        // After one next click, play uses the d2 sample; players.size() - 1 selects the newest
        // player.
        assertEquals(R.raw.d2, shadowOf(players.get(players.size() - 1)).getSourceResId());
        for (int i = 0; i < 6; i++) a.findViewById(R.id.iv_next).performClick();
        // Six more next clicks reach the step showing 65.41 Hz.
        assertEquals("65.41 Hz", text(a, R.id.tv_standard_value));
    }

    @Test
    public void ancientChoiceOpensGufaWithThePagesTargets() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AncientActivity ancient = Robolectric.buildActivity(AncientActivity.class).setup().get();
        ((RadioGroup) ancient.findViewById(R.id.rg_func)).check(R.id.rb_func2);
        ((Spinner) ancient.findViewById(R.id.sp_type)).setSelection(4);// 蕤宾调
        click(ancient, R.id.btn_start);
        // rb_func2 with spinner index 4 makes the page evaluate ZFLtoChange(5, 440), the mode
        // being the index plus one.
        String json = playPage(ancient, R.id.web_ancient);
        assertEquals(page("ZFLtoChange(5, 440)"), json);
        Intent gufa = shadowOf(ancient).getNextStartedActivity();
        assertEquals(GufaActivity.class.getName(), gufa.getComponent().getClassName());
        // func 2, type 5 and mode 0 are handed over, and AncientActivity finishes itself.
        assertEquals(2, gufa.getIntExtra("func", 0));
        assertEquals(5, gufa.getIntExtra("type", 0));
        assertEquals(0, gufa.getIntExtra("mode", -1));
        assertTrue(ancient.isFinishing());

        GufaActivity a = Robolectric.buildActivity(GufaActivity.class, gufa).setup().get();
        assertEquals("准法律 - 蕤宾调", text(a, R.id.tv_document));
        assertEquals(app.getString(R.string.gufa_zhong), text(a, R.id.tv_gufa_text));
        assertTrue(text(a, R.id.tv_gufa_text).startsWith("准法律"));
        assertEquals("降B2", text(a, R.id.tv_five));
        // Selecting radio5 shows string five's target, JSON entry 4.
        a.findViewById(R.id.radio5).performClick();
        assertEquals(rate(json, 4) + " Hz", text(a, R.id.tv_standard_value));

        // 新法密律不带调式：仍选着蕤宾调，也按正调(1)计算并交给古法调琴
        AncientActivity xfl = Robolectric.buildActivity(AncientActivity.class).setup().get();
        ((Spinner) xfl.findViewById(R.id.sp_type)).setSelection(4);
        ((RadioGroup) xfl.findViewById(R.id.rg_func)).check(R.id.rb_func3);
        // The spinner is set before the radio group here, the reverse of the first page, and the
        // evaluated call still uses 1.
        click(xfl, R.id.btn_start);
        assertEquals("javascript:XFLtoChange(1, 440)", shadowOf((WebView) xfl.findViewById(R.id.web_ancient)).getLastEvaluatedJavascript());
        playPage(xfl, R.id.web_ancient);
        // That 1 is passed on as type.
        assertEquals(1, shadowOf(xfl).getNextStartedActivity().getIntExtra("type", 0));
    }

    @Test
    public void gufaMarksAFedToneInAutoModeAndKeepsAManualChoice() {
        // Builds GufaActivity's intent by hand with func 4, type 1, mode 0 and targets from
        // ZYLtoChange(1, 440).
        Intent intent = new Intent(app, GufaActivity.class).putExtra("func", 4).putExtra("type", 1)
                .putExtra("mode", 0).putExtra("jsresult", page("ZYLtoChange(1, 440)"));
        GufaActivity a = Robolectric.buildActivity(GufaActivity.class, intent).setup().get();
        assertTrue(text(a, R.id.tv_gufa_text).startsWith("中庸全音律"));
        String json = intent.getStringExtra("jsresult");
        tone = rate(json, 3);// 自动：四弦的准音选中四弦并标记
        until(() -> a.findViewById(R.id.iv_icon4).getVisibility() == View.VISIBLE);
        assertEquals("四弦  标准", text(a, R.id.tv_tips));
        // Only string four is marked.
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.iv_icon3).getVisibility());
        // 手动：点三弦后，五弦的音不再改选弦，只显示三弦偏高
        touch(a.findViewById(R.id.radio3));
        assertEquals("手动", text(a, R.id.tv_is_auto));
        double five = tone = rate(json, 4);
        // Waits until the displayed frequency is within 0.2 Hz of string five's target, so the
        // reading has caught up before the tips are checked; five is an effectively final copy of
        // tone for the lambda.
        until(() -> Math.abs(Double.parseDouble(text(a, R.id.tv_current_hz).replace(" Hz", "")) - five) < 0.2);
        assertEquals("三弦  偏高", text(a, R.id.tv_tips));
        assertTrue(((RadioButton) a.findViewById(R.id.radio3)).isChecked());
        assertEquals(rate(json, 2) + " Hz", text(a, R.id.tv_standard_value));
        // Clicking ll_auto switches back to automatic.
        a.findViewById(R.id.ll_auto).performClick();
        assertEquals("自动", text(a, R.id.tv_is_auto));
    }

    @Test
    public void deniedMicrophoneWithoutAskingAgainPointsToSettings() {
        TrainingActivity training = Robolectric.buildActivity(TrainingActivity.class).setup().get();
        // The zhun button is pressed without the microphone permission.
        click(training, R.id.iv_btn_zhun);
        shadowOf(training).getNextStartedActivity();// 系统的权限请求
        // A denial answered with code 123 shows the dialog with a go-to-settings view, starts
        // nothing and evaluates no script.
        training.onRequestPermissionsResult(123, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_go_set));
        assertNull(shadowOf(training).getNextStartedActivity());
        assertNull(shadowOf((WebView) training.findViewById(R.id.webView)).getLastEvaluatedJavascript());
    }
}
