package ldq.musicguitartunerdome.uihelper;

/**
 * 接收音高检测结果的界面回调，由 AudioRecorder 在录音线程中调用（实现者自己切回主线程）。
 */
public interface UIHelper {

    /**
     * @param noteName  最近的音名，如 "A2"（按设置中的标准音 a1 计算）
     * @param frequency 该音名的标准频率（Hz）
     * @param pitch     检测到的基频（Hz）
     * @param octave    音名所在的八度
     * @param cents     检测音高相对该音名的偏差（音分）
     */
    void display(String noteName, double frequency, double pitch, int octave, int cents);
}
