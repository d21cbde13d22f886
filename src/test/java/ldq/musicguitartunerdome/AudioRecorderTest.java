/*
 * Runs AudioRecorder under Robolectric with a fake audio source that computes its samples from a
 * formula, and checks the readings reported through UIHelper.display. Most tests call listen,
 * which feeds half a second of a signal, runs the recorder on a worker thread and collects the
 * readings. deinitStopsRun checks that deinit ends run() both before and during recording. The
 * readings list, the first-reading latch and the sample counter are shared by the source, the
 * display callback and the test thread.
 */
package ldq.musicguitartunerdome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ldq.musicguitartunerdome.recording.AudioRecorder;
import ldq.musicguitartunerdome.uihelper.UIHelper;

/**
 * 录音与音高检测：用 Robolectric 的 AudioRecord 数据源喂入合成声音。
 */
@RunWith(RobolectricTestRunner.class)
public class AudioRecorderTest {

    private static final int RATE = 44100;

    /** 一次 display 回调 */
    private static class Reading {
        final String note;
        final double pitch;
        final int cents;

        Reading(String note, double pitch, int cents) {
            this.note = note;
            this.pitch = pitch;
            this.cents = cents;
        }
    }

    private interface Signal {
        double sample(long n);
    }

    /**
     * Copy-on-write, so the test thread can read the list while another thread adds to it.
     */
    private final List<Reading> readings = new CopyOnWriteArrayList<>();
    /**
     * Opened by the first display call. deinitStopsRun waits on it to know that recording has
     * begun.
     */
    private final CountDownLatch firstReading = new CountDownLatch(1);

    @After
    public void tearDown() {
        // Calling deinit and clearing the source after each test keeps one test's recorder and
        // signal from running into the next.
        AudioRecorder.deinit();
        ShadowAudioRecord.clearSource();
    }

    /** 已送出的采样数（每次 read 都会重新取数据源，计数放在外面） */
    private long n;

    /** 喂入 signal；送满 stopAfter 个采样后由数据源调用 deinit（stopAfter < 0 表示一直送） */
    private void feed(final Signal signal, final long stopAfter) {
        n = 0;
        ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
            @Override
            public ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
                return new ShadowAudioRecord.AudioRecordSource() {
                    @Override
                    public int readInShortArray(short[] data, int off, int size, boolean blocking) {
                        // The check runs before filling, so the read that begins at or past
                        // stopAfter still returns a full buffer. With RATE / 2, deinit is called
                        // once 22050 samples, half a second, have gone out.
                        if (stopAfter >= 0 && n >= stopAfter) {
                            AudioRecorder.deinit();
                        }
                        for (int i = 0; i < size; i++, n++) {
                            // Samples are clamped to the 16-bit range before the cast, so loud
                            // noise saturates instead of wrapping. Sine amplitudes of 12000 stay
                            // well inside that range.
                            data[off + i] = (short) Math.max(-32768, Math.min(32767, signal.sample(n)));
                        }
                        return size;
                    }
                };
            }
        });
    }

    private Thread start() {
        initRecorder();
        return spawn();
    }

    private void initRecorder() {
        Context context = RuntimeEnvironment.getApplication();
        AudioRecorder.enableNdk();
        AudioRecorder.init(context, new UIHelper() {
            @Override
            public void display(String noteName, double frequency, double pitch, int octave, int cents) {
                readings.add(new Reading(noteName, pitch, cents));
                // Only the first countDown matters, since later calls on a latch already at zero
                // do nothing.
                firstReading.countDown();
            }
        });
    }

    private static Thread spawn() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                AudioRecorder.run();
            }
        });
        thread.start();
        return thread;
    }

    /** 喂半秒声音，返回全部读数 */
    private List<Reading> listen(Signal signal) throws InterruptedException {
        readings.clear();
        feed(signal, RATE / 2);
        Thread thread = start();
        // The 20 s bound keeps a run that never returns from hanging the suite, and the assert
        // below then reports it.
        thread.join(20000);
        assertFalse("run() did not return", thread.isAlive());
        // This is the shared list, which the next listen clears, so callers check it before
        // listening again.
        return readings;
    }

    private static Signal sine(final double freq, final double amplitude) {
        return new Signal() {
            @Override
            public double sample(long n) {
                return amplitude * Math.sin(2 * Math.PI * freq * n / RATE);
            }
        };
    }

    private void assertPitch(double freq, List<Reading> list) {
        assertFalse("no reading for " + freq, list.isEmpty());
        for (Reading r : list) {
            // Every reading, not just one, must be within 0.1 Hz of the expected frequency.
            assertEquals("reading for " + freq, freq, r.pitch, 0.1);
        }
    }

    @Test
    public void sevenStringsAreReadWithinATenthOfAHertz() throws Exception {
        // 正调七弦（a1 = 440）：C D F G A c d，以及音域两端
        int[] semitones = {3, 5, 8, 10, 12, 15, 17};
        for (int s : semitones) {
            // 440 / 8 is 55 Hz. s = 3 gives about 65.41 Hz and s = 17 about 146.83 Hz.
            double freq = 440 / 8.0 * Math.pow(2, s / 12.0);
            assertPitch(freq, listen(sine(freq, 12000)));
        }
        assertPitch(60, listen(sine(60, 12000)));
        // 带泛音的弱音（基音弱于二次泛音）也读出基频
        final double f = 98.0;
        List<Reading> rich = listen(new Signal() {
            @Override
            public double sample(long n) {
                double t = 2 * Math.PI * f * n / RATE;
                // The first three harmonics have amplitudes 1500, 2500 and 1000 with phase
                // offsets. The strongest component is therefore at 196 Hz, while the expected
                // reading is 98 Hz.
                return 1500 * Math.sin(t) + 2500 * Math.sin(2 * t + 1) + 1000 * Math.sin(3 * t + 2);
            }
        });
        assertPitch(f, rich);
    }

    @Test
    public void noteNamesFollowTheReferencePitch() throws Exception {
        // Stores 400 under "progress1" in the "setting" preferences before any listen, and the
        // expected readings below depend on it.
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE)
                .edit().putInt("progress1", 400).commit();
        // a1 = 400 时 A2 = 100 Hz，七弦 d = 50 * 2^(17/12)
        List<Reading> a2 = listen(sine(100, 8000));
        assertPitch(100, a2);
        // Only the first reading's name and cents are checked. 100 Hz is exactly A2 under this
        // reference, hence 0 cents.
        assertEquals("A2", a2.get(0).note);
        assertEquals(0, a2.get(0).cents);
        // 50 × 2^(17/12) ≈ 133.5 Hz, doubled.
        double top = 50 * Math.pow(2, 17 / 12.0) * 2;// 约 267 Hz
        assertPitch(top, listen(sine(top, 8000)));
    }

    @Test
    public void silenceAndNoiseGiveNoReading() throws Exception {
        // Zero amplitude feeds all-zero samples.
        assertTrue(listen(sine(110, 0)).isEmpty());
        // The fixed seed makes the Gaussian noise, with standard deviation 6000, the same on every
        // run.
        final Random random = new Random(7);
        assertTrue(listen(new Signal() {
            @Override
            public double sample(long n) {
                return random.nextGaussian() * 6000;
            }
        }).isEmpty());
    }

    @Test
    public void deinitStopsRun() throws Exception {
        // deinit 先于 run：run 立即返回
        feed(sine(110, 12000), -1);
        initRecorder();
        // Here deinit comes before any run, and the spawned run must return within 2 s having
        // reported nothing.
        AudioRecorder.deinit();
        Thread early = spawn();
        early.join(2000);
        assertFalse(early.isAlive());
        assertTrue(readings.isEmpty());
        // 录音中 deinit：run 很快返回
        Thread thread = start();
        assertTrue(firstReading.await(20, TimeUnit.SECONDS));
        AudioRecorder.deinit();
        // run must end within 2 s of a deinit made mid-recording.
        thread.join(2000);
        assertFalse(thread.isAlive());
    }
}
