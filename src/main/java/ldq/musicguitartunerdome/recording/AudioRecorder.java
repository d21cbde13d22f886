/*
 * Reads 16-bit mono audio from the microphone at 44100 Hz into a 4096-sample window that slides by
 * half a window each pass, runs YIN pitch detection on each full window, and turns each detected
 * frequency into a note name, octave and cent offset for the UIHelper. All state is static and
 * shared: init stores the context and helper and arms the running flag, run owns the AudioRecord
 * from creation to release, and deinit only clears the flag so the loop ends.
 */
package ldq.musicguitartunerdome.recording;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import ldq.musicguitartunerdome.uihelper.UIHelper;

/**
 * 麦克风录音 + 基频检测（YIN 算法，纯 Java）。
 * 用法：init(context, helper) -> 在子线程中 run()（阻塞，直到 deinit()）-> deinit()。
 * 每检测到一帧的音高就回调 helper.display(...)；静音和噪声不回调。
 */
public class AudioRecorder {

    private static final int SAMPLE_RATE = 44100;
    /** 一帧 4096 个采样（约 93 ms），最低可测约 40 Hz；每次读入半帧 */
    private static final int FRAME = 4096;
    /**
     * Successive windows overlap by HOP samples, so a new pitch can be reported about every 2048
     * samples, roughly 46 ms.
     */
    private static final int HOP = FRAME / 2;
    private static final double MIN_FREQ = 40, MAX_FREQ = 1000;
    /** YIN 阈值：归一化差函数低于它才认为有周期 */
    private static final double YIN_THRESHOLD = 0.15;
    /** 静音门限（16 位 PCM 的均方根） */
    private static final double SILENCE_RMS = 150;
    private static final String[] NOTE_NAMES = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};

    /**
     * Set by init; run returns at once while helper is null, and report calls helper for each
     * result.
     */
    private static Context context;
    private static UIHelper helper;
    /**
     * volatile because deinit is called from a different thread than run's loop, which must see
     * the change to stop.
     */
    private static volatile boolean running;
    private static boolean ndk;

    /**
     * 本工程没有任何 native 库，这里只记下开关；无论是否调用，检测都走下面的纯 Java 实现。
     */
    public static void enableNdk() {
        ndk = true;
    }

    public static void init(Context ctx, UIHelper uiHelper) {
        context = ctx;
        helper = uiHelper;
        // 在 init 中置位：若 deinit 先于 run 执行，run 会立刻返回，不会让 join 一直等待
        running = true;
    }

    /**
     * 阻塞地录音并检测，直到 deinit()。
     */
    public static void run() {
        // Returns at once if deinit already ran or init was never called.
        if (!running || helper == null) {
            return;
        }
        // 标准音 a1（设置页 "setting"/"progress1"，默认 440 Hz），用于换算音名与音分
        double a1 = context == null ? 440 : context.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("progress1", 440);
        // The size is in bytes, so FRAME * 2 guarantees room for at least one full frame of 16-bit
        // samples.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), FRAME * 2);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        try {
            // An AudioRecord that failed to initialize cannot record; returning here still passes
            // through finally, which releases it.
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                return;
            }
            record.startRecording();
            short[] frame = new short[FRAME];
            int filled = 0;
            while (running) {
                // Reads only into the unfilled tail, so a short read just loops until the window
                // is full; a negative count is an error code and ends the session.
                int n = record.read(frame, filled, FRAME - filled);
                if (n < 0) {
                    break;// 录音出错
                }
                filled += n;
                if (filled < FRAME) {
                    continue;
                }
                double pitch = detect(frame, FRAME, SAMPLE_RATE);
                // running is checked again so no result reaches the helper once deinit has been
                // called during detection.
                if (pitch > 0 && running) {
                    report(pitch, a1);
                }
                // 保留后半帧，下次只读入半帧
                System.arraycopy(frame, HOP, frame, 0, FRAME - HOP);
                filled = FRAME - HOP;
            }
        } finally {
            // stop is called only while recording; release always runs, including after the early
            // return above.
            if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                record.stop();
            }
            record.release();
        }
    }

    /**
     * 让 run() 尽快返回（最多再读一次半帧）。
     */
    public static void deinit() {
        running = false;
    }

    private static void report(double pitch, double a1) {
        // Nearest semitone relative to a1, e.g. a1 440 and pitch 112 give round(12 *
        // log2(112/440)) = -24, so noteFreq 110 Hz, cents round(1200 * log2(112/110)) = 31, midi
        // 45, octave 2, name A2.
        int semitones = (int) Math.round(12 * Math.log(pitch / a1) / Math.log(2));
        double noteFreq = a1 * Math.pow(2, semitones / 12.0);
        int cents = (int) Math.round(1200 * Math.log(pitch / noteFreq) / Math.log(2));
        int midi = 69 + semitones;
        int octave = midi / 12 - 1;// 检测范围 40 Hz 以上，midi 总为正
        String name = NOTE_NAMES[midi % 12] + octave;
        helper.display(name, noteFreq, pitch, octave, cents);
    }

    /**
     * YIN 基频检测。返回频率（Hz），静音或无明显周期（噪声）时返回 -1。
     */
    static double detect(short[] x, int n, int sampleRate) {
        double sum = 0;
        for (int i = 0; i < n; i++) {
            sum += (double) x[i] * x[i];
        }
        // RMS below 150 counts as silence, e.g. a frame of constant ±100 values has RMS 100 and
        // returns -1 before any lag search.
        if (Math.sqrt(sum / n) < SILENCE_RMS) {
            return -1;
        }
        // Lag bounds come from the frequency range: minLag 44100/1000 = 44 samples, maxLag
        // min(1102, 2048) = 1102.
        int minLag = (int) (sampleRate / MAX_FREQ);
        int maxLag = Math.min((int) (sampleRate / MIN_FREQ), n / 2);
        // Comparison window w = 4096 - 1102 - 1 = 2993 samples, so j + tau stays below n even at
        // tau = maxLag + 1.
        int w = n - maxLag - 1;
        // 差函数 d(tau) 与累积均值归一化 d'(tau)
        double[] d = new double[maxLag + 2];
        double[] cmnd = new double[maxLag + 2];
        double running = 0;
        cmnd[0] = 1;
        for (int tau = 1; tau <= maxLag + 1; tau++) {
            double s = 0;
            for (int j = 0; j < w; j++) {
                double diff = x[j] - x[j + tau];
                s += diff * diff;
            }
            d[tau] = s;
            running += s;
            // Cumulative mean normalization d'(tau) = d(tau) * tau / (d(1) + ... + d(tau)), set to
            // 1 while the sum is still 0 so a constant signal never divides by zero.
            cmnd[tau] = running == 0 ? 1 : s * tau / running;
        }
        // 第一个低于阈值的谷
        int tau = minLag;
        // The search starts at minLag, so periods shorter than 44 samples (above about 1000 Hz)
        // are never chosen.
        while (tau <= maxLag && cmnd[tau] >= YIN_THRESHOLD) {
            tau++;
        }
        if (tau > maxLag) {
            return -1;
        }
        // After crossing the threshold it walks down to the bottom of that dip, so the chosen lag
        // is the local minimum rather than the first point below 0.15.
        while (tau + 1 <= maxLag && cmnd[tau + 1] < cmnd[tau]) {
            tau++;
        }
        // 在差函数上做抛物线插值得到小数周期
        double a = d[tau - 1], b = d[tau], c = d[tau + 1];
        double denom = a - 2 * b + c;
        double shift = denom == 0 ? 0 : (a - c) / (2 * denom);
        return sampleRate / (tau + shift);
    }
}
