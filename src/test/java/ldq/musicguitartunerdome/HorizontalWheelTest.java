/*
 * Robolectric tests for WheelHorizontalView. Each test builds its wheel through wheel(), which
 * attaches an adapter, records every (old, new) change notification into the shared changes list,
 * and lays the view out at 500×100 px. The first test moves the index directly and through the
 * adapter's range. The second sends touch sequences through drag(), which then advances the main
 * looper so that scrolling and settling finish before the current item is read. JUnit creates a
 * new instance for each test, so changes starts empty every time.
 */
package ldq.musicguitartunerdome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ldq.musicguitartunerdome.widget.horizontalwheel.AbstractWheel;
import ldq.musicguitartunerdome.widget.horizontalwheel.ArrayWheelAdapter;
import ldq.musicguitartunerdome.widget.horizontalwheel.NumericWheelAdapter;
import ldq.musicguitartunerdome.widget.horizontalwheel.OnWheelChangedListener;
import ldq.musicguitartunerdome.widget.horizontalwheel.WheelHorizontalView;
import ldq.musicguitartunerdome.widget.horizontalwheel.WheelViewAdapter;

/**
 * 横向滚轮：下标边界、改变通知、拖动与惯性滑动后停靠。
 */
@RunWith(RobolectricTestRunner.class)
public class HorizontalWheelTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by the listener that wheel() registers. Each entry is {oldValue, newValue}, in the
     * order the notifications arrived, so the tests can assert the exact sequence.
     */
    private final List<int[]> changes = new ArrayList<>();

    /** 500 px 宽：五个可见项，每项 100 px */
    private WheelHorizontalView wheel(WheelViewAdapter adapter) {
        WheelHorizontalView wheel = new WheelHorizontalView(context);
        wheel.setViewAdapter(adapter);
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel w, int oldValue, int newValue) {
                changes.add(new int[]{oldValue, newValue});
            }
        });
        // Both specs are EXACTLY and layout follows at once, so the wheel has its full 500×100
        // size before any item is set or touched.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        wheel.layout(0, 0, 500, 100);
        return wheel;
    }

    /** 从 from 拖到 to，每步 step px、间隔 stepMs 毫秒，然后等动画结束 */
    private static void drag(View view, int from, int to, int step, int stepMs) {
        // All events share one downTime, and each move is stepMs later than the one before. The
        // speed the view sees is therefore step px per stepMs: 10 px per 100 ms is a slow drag,
        // and 100 px per 10 ms is a fast swipe.
        long down = SystemClock.uptimeMillis();
        long t = down;
        view.onTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, from, 50, 0));
        int x = from;
        while (x != to) {
            // Steps toward to by step px and clamps the last move so that x lands exactly on to.
            // For example, 300 to 150 in 10 px steps takes 15 moves.
            x = to < x ? Math.max(to, x - step) : Math.min(to, x + step);
            t += stepMs;
            view.onTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x, 50, 0));
        }
        // The up event comes one step later at the final position. The 10 s idle afterwards lets
        // any fling and settling run to the end before drag() returns.
        view.onTouchEvent(MotionEvent.obtain(down, t + stepMs, MotionEvent.ACTION_UP, x, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    @Test
    public void indexesOutOfRangeAreIgnoredAndChangesReportOldAndNew() {
        // Values 20 to 300 give 281 items, indexes 0 to 280. That is why -1 and 281 are out of
        // range.
        NumericWheelAdapter bpm = new NumericWheelAdapter(context, 20, 300);
        WheelHorizontalView wheel = wheel(bpm);
        // Index 100 is valid and produces the first notification, {0, 100}. The two out-of-range
        // calls that follow must change nothing, and setting 100 again must not notify twice.
        wheel.setCurrentItem(100);
        wheel.setCurrentItem(-1);
        wheel.setCurrentItem(281);
        wheel.setCurrentItem(100);
        assertEquals(100, wheel.getCurrentItem());
        wheel.setCurrentItem(280);
        // 缩小范围时当前项退到最后一项，并通知
        bpm.setMaxValue(120);
        // With a maximum of 120 the adapter has 101 items (20 to 120), so the last index is 100
        // and the wheel falls back from 280 to it.
        assertEquals(100, wheel.getCurrentItem());
        // Exactly three notifications arrive: the repeated setCurrentItem(100) and both
        // out-of-range calls add none.
        assertEquals(3, changes.size());
        assertArrayEquals(new int[]{0, 100}, changes.get(0));
        assertArrayEquals(new int[]{100, 280}, changes.get(1));
        assertArrayEquals(new int[]{280, 100}, changes.get(2));
    }

    @Test
    public void dragAndFlingSettleOnAnItem() {
        WheelHorizontalView wheel = wheel(new NumericWheelAdapter(context, 1, 50));
        wheel.draw(new Canvas(Bitmap.createBitmap(500, 100, Bitmap.Config.ARGB_8888)));
        // 慢慢向左拖 1.5 项：过半项即换项，松手后停在第 2 项
        drag(wheel, 300, 150, 10, 100);
        assertEquals(2, wheel.getCurrentItem());
        // The wheel starts at item 0, so a last notification of {1, 2} shows that it had already
        // moved to item 1 during the drag.
        assertArrayEquals(new int[]{1, 2}, changes.get(changes.size() - 1));
        // 向右拖回 0.4 项：不足半项，回到原项
        drag(wheel, 150, 190, 10, 100);
        assertEquals(2, wheel.getCurrentItem());
        wheel.draw(new Canvas(Bitmap.createBitmap(500, 100, Bitmap.Config.ARGB_8888)));
        // 快速划 3 项：惯性滑动越过更多项，停在某一项上且不越界
        drag(wheel, 400, 100, 100, 10);
        int flung = wheel.getCurrentItem();
        assertTrue("fling went only to " + flung, flung > 5 && flung <= 49);
        // Idling 5 s more checks that the wheel had already stopped when drag() returned: its item
        // must not change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(flung, wheel.getCurrentItem());
        // 只有三项的滚轮：惯性滑动停在最后一项
        WheelHorizontalView notes = wheel(new ArrayWheelAdapter<>(context, new Integer[]{2, 4, 8}));
        drag(notes, 400, 100, 100, 10);
        assertEquals(2, notes.getCurrentItem());
        drag(notes, 100, 400, 100, 10);
        assertEquals(0, notes.getCurrentItem());
    }
}
