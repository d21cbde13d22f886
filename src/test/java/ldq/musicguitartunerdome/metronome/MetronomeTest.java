/*
 * Exercises the metronome page and its two picker popups: one sets tempo in beats per minute, the
 * other the time signature, and the beat period in milliseconds follows from both. Playback runs
 * on a real Timer thread that is replaced by a new Timer on its first tick. Each beat plays one
 * sound from SoundPools whose samples must first be reported as loaded, and each beat moves a ring
 * through the bar. Settings are static fields on RhythmActivity, so each test resets them before
 * it opens a page. Private fields are read by reflection to count plays and to read the period.
 */
package ldq.musicguitartunerdome.metronome;

import org.junit.After;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ldq.musicguitartunerdome.PageRouter;
import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.TestSupport;
import ldq.musicguitartunerdome.activity.RhythmActivity;
import ldq.musicguitartunerdome.activity.RuleActivity;
import ldq.musicguitartunerdome.base.LoadDialog;
import ldq.musicguitartunerdome.widget.AnnularView;
import ldq.musicguitartunerdome.widget.BPCPopWindows;
import ldq.musicguitartunerdome.widget.BPMPopWindows;
import ldq.musicguitartunerdome.widget.horizontalwheel.AbstractWheel;

/** 节拍器：选速度和拍号、打拍（圆环与声音跟着节拍走）、停止、分享；以及它所依的规则。 */
@RunWith(RobolectricTestRunner.class)
public class MetronomeTest {
    @After
    public void settle() {
        TestSupport.settle();
    }

    /**
     * Counting samples; index i is the voice spoken on beat i+1 of a bar.
     */
    private static final int[] NUM = {R.raw.num1, R.raw.num2, R.raw.num3, R.raw.num4,
            R.raw.num5, R.raw.num6, R.raw.num7, R.raw.num8};
    private final Application app = RuntimeEnvironment.getApplication();

    /** 设置是静态的，每个测试从默认值开始 */
    @Before
    public void resetSettings() {
        // The defaults: 60 bpm, 4/4, both sound switches on, click tone 1, not playing.
        Object[][] defaults = {{"bpm", 60}, {"bpcUp", 4}, {"bpcDown", 4}, {"sound1", true},
                {"sound2", true}, {"sound3", 1}, {"isPlaying", false}};
        for (Object[] d : defaults) ReflectionHelpers.setStaticField(RhythmActivity.class, (String) d[0], d[1]);
    }

    private RhythmActivity open() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(PageRouter.openPageByUrl(from, "gn://metronomeView"));
        return Robolectric.buildActivity(RhythmActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** 第一次 tick 时 Timer 按新周期重启一次；等它重启后才能暂停 */
    private static void started(RhythmActivity a) {
        Object first = ReflectionHelpers.getField(a, "timer");
        TestSupport.waitFor(() -> ReflectionHelpers.getField(a, "timer") != first);
    }

    private static SoundPool pool(RhythmActivity a, String name) {
        return ReflectionHelpers.getField(a, name);
    }

    private static SoundPool numPool(RhythmActivity a, int i) {
        // The soundPool field holds one pool per counting sample, in the same order as NUM.
        return ((SoundPool[]) ReflectionHelpers.getField(a, "soundPool"))[i];
    }

    /** 声音载入完成（SoundPool 异步回报） */
    private static void loaded(RhythmActivity a, int tick) {
        // Marks each counting sample, the accent and the given click sample as loaded; a test that
        // switches the click tone later must report the new sample itself.
        for (int i = 0; i < NUM.length; i++) shadowOf(numPool(a, i)).notifyResourceLoaded(NUM[i], true);
        shadowOf(pool(a, "soundPoolDing")).notifyResourceLoaded(R.raw.ding, true);
        shadowOf(pool(a, "soundPoolMusic")).notifyResourceLoaded(tick, true);
    }

    private static int played(SoundPool pool, int res) {
        return shadowOf(pool).getResourcePlaybacks(res).size();
    }

    /** 每拍恰好响一次 ding 或一次音色 */
    private static int beats(RhythmActivity a, int tick) {
        // Counting voices play on top of these and are not counted.
        return played(pool(a, "soundPoolDing"), R.raw.ding) + played(pool(a, "soundPoolMusic"), tick);
    }

    /** 等 300 ms 真实时间并处理主线程消息，返回拍数 */
    private static int settled(RhythmActivity a) {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Only tick_1, the default click tone, is counted.
        return beats(a, R.raw.tick_1);
    }

    private static AbstractWheel wheel(PopupWindow pop, int id) {
        return pop.getContentView().findViewById(id);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void beatsAtChosenTempoAndSignatureStopsAndShares() {
        RhythmActivity a = open();
        loaded(a, R.raw.tick_1);
        a.findViewById(R.id.tv_bpm).performClick();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        // The item index plus 20 is the tempo, so item 280 is 300 bpm.
        wheel(pop, R.id.whv_bpm).setCurrentItem(280);
        pop.dismiss();
        a.findViewById(R.id.tv_bpc).performClick();
        pop = shadowOf(app).getLatestPopupWindow();
        // Down item 2 is the eighth note and up item 2 means 3 beats, which gives 3/8.
        wheel(pop, R.id.whv_bpc_down).setCurrentItem(2);
        wheel(pop, R.id.whv_bpc_up).setCurrentItem(2);
        pop.dismiss();
        assertEquals("300", text(a, R.id.tv_bpm));
        assertEquals("3 / 8", text(a, R.id.tv_bpc));

        // 300 拍/分、八分音符：每 100 ms 一拍（真实的 Timer 线程）
        a.findViewById(R.id.iv_play).performClick();
        // The wait runs in real time on the Timer thread, so n can exceed 7 by the time it is
        // read.
        TestSupport.waitFor(() -> beats(a, R.raw.tick_1) >= 7);
        int n = beats(a, R.raw.tick_1);
        AnnularView ring = a.findViewById(R.id.annularView);
        // The ring position is the zero-based beat in the bar: after n=7 beats it is (7-1)%3 = 0,
        // the first beat of the third bar.
        assertEquals((n - 1) % 3, ring.getPosition());
        // 每小节第一拍 ding，其余两拍 tick；报数 1、2、3，没有 4
        assertEquals((n + 2) / 3, played(pool(a, "soundPoolDing"), R.raw.ding));
        // Voice k is heard on beats k, k+3, and so on; for n=7 that gives 3, 2 and 2 plays, and
        // the fourth voice never plays in a bar of three.
        assertEquals(Arrays.asList((n + 2) / 3, (n + 1) / 3, n / 3, 0), Arrays.asList(played(numPool(a, 0), NUM[0]),
                played(numPool(a, 1), NUM[1]), played(numPool(a, 2), NUM[2]), played(numPool(a, 3), NUM[3])));

        // Pausing resets the ring to -1 and brings the play button back.
        a.findViewById(R.id.iv_pause).performClick();
        assertEquals(-1, ring.getPosition());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_play).getVisibility());
        // 停止前已排队的一拍可能还会落下，之后不再有拍子
        n = settled(a);
        // A second 300 ms window with no new beats shows the Timer has stopped.
        assertEquals(n, settled(a));

        // 节拍教程
        a.findViewById(R.id.iv_tishi).performClick();
        Intent help = shadowOf(a).getNextStartedActivity();
        assertEquals(RuleActivity.class.getName(), help.getComponent().getClassName());
        // flag 4 selects the rhythm lesson on RuleActivity.
        assertEquals(4, help.getIntExtra("flag", 0));

        // 分享：节拍器的海报（sid 1）
        TestSupport.startServer();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        a.findViewById(R.id.iv_share).performClick();
        // The share dialog appears asynchronously, so the test waits for it before clicking
        // download.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.tv_download).performClick();
        // The poster is saved behind LoadDialog, so the file is checked only after that dialog
        // hides.
        TestSupport.waitFor(() -> !LoadDialog.loadingDialog.isShowing());
        // The saved poster is a non-empty jpg under musicCache/share on external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "musicCache/share/rhythm-0-0.jpg").length() > 0);
    }

    @Test
    public void tempoWheelAndButtonsStayWithin20To300() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> bpms = new ArrayList<>();
        // Starts at 120 within 20..300; the first callback collects each reported tempo and the
        // second does nothing.
        BPMPopWindows pop = new BPMPopWindows(a, 120, 20, 300, bpms::add, () -> { });
        AbstractWheel w = wheel(pop, R.id.whv_bpm);
        // Item 100 is 120 bpm, since item 0 is the minimum of 20.
        assertEquals(100, w.getCurrentItem());
        w.setCurrentItem(0);
        pop.getContentView().findViewById(R.id.iv_minus).performClick();
        w.setCurrentItem(279);
        // “+” 一直走到 300 为止
        pop.getContentView().findViewById(R.id.iv_plus).performClick();
        pop.getContentView().findViewById(R.id.iv_plus).performClick();
        pop.getContentView().findViewById(R.id.iv_minus).performClick();
        // Wheel moves report too, so the four values come from the move to item 0 (20), the move
        // to item 279 (299), the first + (300) and the − (299); the − at 20 and the second + at
        // 300 add nothing.
        assertEquals(Arrays.asList(20, 299, 300, 299), bpms);
    }

    @Test
    public void beatsPerBarAreCappedByTheNoteValue() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        int[] sig = new int[2];
        // Starts at 4/4; the callback records each reported beats and note value pair.
        BPCPopWindows pop = new BPCPopWindows(a, 4, 4, (up, down) -> {
            sig[0] = up;
            sig[1] = down;
        }, () -> { });
        View v = pop.getContentView();
        AbstractWheel up = wheel(pop, R.id.whv_bpc_up), down = wheel(pop, R.id.whv_bpc_down);
        // The up index is the beat count minus one and down index 1 is the quarter note, so 4/4
        // sits at items 3 and 1.
        assertEquals(Arrays.asList(3, 1), Arrays.asList(up.getCurrentItem(), down.getCurrentItem()));
        // 四分音符：最多 6 拍
        for (int i = 0; i < 3; i++) v.findViewById(R.id.iv_plus1).performClick();
        // Three + clicks from 4 beats stop at 6: 5, 6, 6.
        assertEquals("6/4", sig[0] + "/" + sig[1]);
        // 二分音符：拍数降到 2
        v.findViewById(R.id.iv_minus2).performClick();
        // A half note allows 2 beats at most, so 6 drops to 2 and the up wheel moves to item 1.
        assertEquals("2/2", sig[0] + "/" + sig[1]);
        assertEquals(1, up.getCurrentItem());
        // 八分音符：最多 8 拍；“+”不越过第三个音符值
        for (int i = 0; i < 3; i++) v.findViewById(R.id.iv_plus2).performClick();
        // Two + clicks on the note value reach the eighth and the third stays there; then eight +
        // clicks raise 2 beats to the cap of 8.
        for (int i = 0; i < 8; i++) v.findViewById(R.id.iv_plus1).performClick();
        assertEquals("8/8", sig[0] + "/" + sig[1]);
        // 回到四分音符：8 拍降到 4
        v.findViewById(R.id.iv_minus2).performClick();
        // Back on the quarter note, 8 beats drop to 4, not to the quarter's maximum of 6, and the
        // up wheel shows item 3.
        assertEquals("4/4", sig[0] + "/" + sig[1]);
        assertEquals(3, up.getCurrentItem());
    }

    @Test
    public void periodFollowsTempoAndNoteValueAndPickerResumesPlaying() {
        RhythmActivity a = open();
        // Calling the listeners directly skips the popups.
        a.onChangeBpmListener.onChangeBpm(45);
        // The period is 60000/bpm scaled by 4/note value and truncated: at 45 bpm 60000/45 =
        // 1333.3, so half notes give 2666, quarters 1333 and eighths 666.
        int[][] periods = {{2, 2666}, {4, 1333}, {8, 666}};
        for (int[] p : periods) {
            a.onChangeBpcListener.onChangeBpc(2, p[0]);
            a.play();
            // Waits for the Timer swap before reading the period and pausing.
            started(a);
            assertEquals(p[1], (int) ReflectionHelpers.getField(a, "period"));
            a.pause();
        }
        // 播放中打开速度选择：暂停；选了 240 后关上，按新速度继续
        a.play();
        // Opening the tempo picker while playing pauses playback, which shows the play button
        // again.
        a.findViewById(R.id.tv_bpm).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_play).getVisibility());
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        // Item 220 is 240 bpm; the signature is still in eighths from the last loop, so the period
        // is 60000/240 × 4/8 = 125.
        wheel(pop, R.id.whv_bpm).setCurrentItem(220);
        pop.dismiss();
        // Dismissing the picker resumes playback and hides the play button.
        assertEquals(View.GONE, a.findViewById(R.id.iv_play).getVisibility());
        assertEquals(125, (int) ReflectionHelpers.getField(a, "period"));
        started(a);
        a.pause();
    }

    @Test
    public void countingAccentAndClickOptions() {
        RhythmActivity a = open();
        loaded(a, R.raw.tick_1);
        a.onChangeBpmListener.onChangeBpm(300);
        a.onChangeBpcListener.onChangeBpc(3, 8);
        // Each switch flips its default: sound1 and sound2 turn off, and sound3 steps the click
        // tone from 1 to 2, so tick_2 must be reported loaded.
        a.findViewById(R.id.iv_sound1).performClick();
        a.findViewById(R.id.iv_sound2).performClick();
        a.findViewById(R.id.iv_sound3).performClick();
        shadowOf(pool(a, "soundPoolMusic")).notifyResourceLoaded(R.raw.tick_2, true);
        a.play();
        // 不报数、不加重：每拍都是所选音色 tick_2，包括第一拍
        TestSupport.waitFor(() -> played(pool(a, "soundPoolMusic"), R.raw.tick_2) >= 4);
        a.pause();
        // Neither the accent, the old click nor any counting sample sounds.
        assertEquals(0, played(pool(a, "soundPoolDing"), R.raw.ding) + played(pool(a, "soundPoolMusic"), R.raw.tick_1));
        for (int i = 0; i < NUM.length; i++) assertEquals(0, played(numPool(a, i), NUM[i]));
        // 音色 6 之后回到 1
        for (int i = 0; i < 5; i++) a.findViewById(R.id.iv_sound3).performClick();
        // From 2, five more clicks give 3, 4, 5, 6 and then 1.
        assertEquals(1, (int) ReflectionHelpers.getStaticField(RhythmActivity.class, "sound3"));
    }
}
