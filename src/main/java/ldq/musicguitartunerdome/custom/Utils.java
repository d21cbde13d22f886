/*
 * Click throttle kept in one static timestamp shared by every caller, so a tap anywhere within 500
 * ms of the last accepted tap is rejected.
 */
package ldq.musicguitartunerdome.custom;

/**
 * 防止重复点击
 */
public class Utils {
    // 两次点击的最小间隔
    private static final int MIN_CLICK_DELAY_TIME = 500;
    private static long lastClickTime;

    /**
     * 距上一次有效点击已超过间隔时返回true，这次点击才需要处理
     */
    public static boolean isFastClick() {
        boolean flag = false;
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            flag = true;
            // Only accepted clicks move lastClickTime, so rapid taps do not keep extending the
            // block: taps at 0, 300 and 600 ms give true, false, true.
            lastClickTime = curClickTime;
        }
        return flag;
    }
}
