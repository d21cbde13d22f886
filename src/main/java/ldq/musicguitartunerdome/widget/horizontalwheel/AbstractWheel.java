/*
 * Holds a wheel's selection and scroll state and turns touch into it. Drags move scrollingOffset
 * through doScroll, and a release either starts a fling or snaps back. Both animations run on one
 * Runnable posted to the main thread each frame. doScroll is the single place where the offset
 * turns into a new current item, so drag, fling and snap all fire the change listeners the same
 * way. Subclasses supply the item size and axis, and draw from currentItem, scrollingOffset and
 * itemsDirty.
 */
package ldq.musicguitartunerdome.widget.horizontalwheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮基类：适配器、当前项、改变监听，以及拖动、惯性滑动和停靠到某一项。
 * 子类决定方向：条目尺寸和触摸坐标。
 */
public abstract class AbstractWheel extends View {

    /**
     * Snap-back length in milliseconds. FRAME_DELAY is the repost interval in milliseconds, about
     * 60 frames per second.
     */
    private static final int JUSTIFY_DURATION = 200;
    private static final int FRAME_DELAY = 16;

    protected WheelViewAdapter viewAdapter;
    protected int currentItem;
    /** 相对当前项的滚动距离（px），正数表示内容向后一项移动 */
    protected int scrollingOffset;
    /** 当前项或数据变了，需要重建条目 */
    protected boolean itemsDirty = true;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final Scroller scroller;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VelocityTracker velocityTracker;
    private float lastTouch;
    private int lastScrollerPos;
    private boolean justifying;
    private final int minFlingVelocity, maxFlingVelocity;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            int count = getItemsCount();
            // If the data shrinks below the current index, the selection moves to the new last
            // item and listeners are told. With current 9 and a new count of 5, it becomes 4. With
            // zero items the index is left as is.
            if (count > 0 && currentItem >= count) {
                setCurrentItem(count - 1);
            }
            itemsDirty = true;
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    private final Runnable animation = new Runnable() {
        @Override
        public void run() {
            // Scroller positions are absolute from 0, so only the change since the last frame goes
            // to doScroll. That is why lastScrollerPos is reset to 0 whenever a new scroll starts.
            boolean more = scroller.computeScrollOffset();
            int pos = scroller.getCurrX();
            doScroll(pos - lastScrollerPos);
            lastScrollerPos = pos;
            // A fling that reaches either end is cut short here and falls through to justify, so
            // the overshoot of up to half an item springs back. A snap-back starts at the clamp
            // and would count as at the end on its first frame, so it is exempt.
            if (more && !justifying && atEnd()) {
                scroller.forceFinished(true);
                more = false;
            }
            if (more) {
                handler.postDelayed(this, FRAME_DELAY);
            } else if (justifying) {
                justifying = false;
                // Zeroing here drops any pixel left over from integer frame steps, so a finished
                // snap always rests exactly centred.
                scrollingOffset = 0;
                invalidate();
            } else {
                justify();
            }
        }
    };

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /** 一个条目在滚动方向上的尺寸（px） */
    protected abstract int getItemSize();

    /** 触摸事件在滚动方向上的坐标 */
    protected abstract float getMotionPosition(MotionEvent event);

    /** 速度在滚动方向上的分量 */
    protected abstract float getVelocity(VelocityTracker tracker);

    public void setViewAdapter(WheelViewAdapter adapter) {
        // Unregistering first keeps a replaced adapter from still pushing changes into this wheel.
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        itemsDirty = true;
        invalidate();
    }

    protected int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 设置当前项；超出 [0, 条目数) 的下标被忽略。改变时通知监听。
     */
    public void setCurrentItem(int index) {
        if (index < 0 || index >= getItemsCount() || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        itemsDirty = true;
        invalidate();
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are still consumed while the wheel is disabled, empty or not yet sized, so
        // nothing beneath receives them.
        if (!isEnabled() || getItemsCount() == 0 || getItemSize() <= 0) {
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch cancels any fling or snap in progress, so the finger takes over from
                // the current position.
                handler.removeCallbacks(animation);
                scroller.forceFinished(true);
                justifying = false;
                lastTouch = getMotionPosition(event);
                if (getParent() != null) {
                    // Keeps scrolling parents from taking the gesture once it has started on the
                    // wheel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float pos = getMotionPosition(event);
                // A finger moving toward smaller coordinates gives a positive delta, which moves
                // toward later items. Only the whole pixels used are taken off lastTouch, so
                // fractions carry into the next move: going from 10.0 to 7.4 scrolls 2 and leaves
                // lastTouch at 8.0.
                int delta = (int) (lastTouch - pos);
                if (delta != 0) {
                    doScroll(delta);
                    lastTouch -= delta;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocity = getVelocity(velocityTracker);
                velocityTracker.recycle();
                velocityTracker = null;
                // Cancel never flings, and a release already pressed against an end only snaps
                // back.
                if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(velocity) > minFlingVelocity && !atEnd()) {
                    // 惯性滑动，结束后停靠到最近的一项
                    lastScrollerPos = 0;
                    // The velocity is negated to match the sign of delta in ACTION_MOVE. The huge
                    // bounds leave the ends to atEnd rather than to the Scroller.
                    scroller.fling(0, 0, (int) -velocity, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2, 0, 0);
                    handler.post(animation);
                } else {
                    justify();
                }
                break;
        }
        return true;
    }

    /**
     * 按 delta 像素滚动：越过半个条目就换当前项；两端最多越出半个条目。
     */
    private void doScroll(int delta) {
        int itemSize = getItemSize();
        int count = getItemsCount();
        if (itemSize <= 0 || count == 0) {
            return;
        }
        scrollingOffset += delta;
        // Math.round picks the nearest item. With size 100, current 3 and offset 40, a delta of 20
        // makes 60, which is one step, so current becomes 4 and the offset -40. Halves round up,
        // so +50 advances while -50 stays.
        int steps = Math.round((float) scrollingOffset / itemSize);
        int target = Math.max(0, Math.min(count - 1, currentItem + steps));
        if (target != currentItem) {
            scrollingOffset -= (target - currentItem) * itemSize;
            // The offset is corrected before setCurrentItem, so listeners and the redraw it
            // triggers see a matching pair.
            setCurrentItem(target);
        }
        int half = itemSize / 2;
        // Before the first or past the last item the content may stretch at most half an item,
        // which is the state atEnd reports.
        if (currentItem == 0 && scrollingOffset < -half) {
            scrollingOffset = -half;
        } else if (currentItem == count - 1 && scrollingOffset > half) {
            scrollingOffset = half;
        }
        invalidate();
    }

    private boolean atEnd() {
        int half = getItemSize() / 2;
        return (currentItem == 0 && scrollingOffset <= -half)
                || (currentItem == getItemsCount() - 1 && scrollingOffset >= half);
    }

    /** 平滑地回到当前项正中 */
    private void justify() {
        if (scrollingOffset == 0) {
            return;
        }
        justifying = true;
        lastScrollerPos = 0;
        // Offset 30 runs the scroller from 0 to -30, and the animation feeds those steps to
        // doScroll until the offset is back at 0.
        scroller.startScroll(0, 0, -scrollingOffset, 0, JUSTIFY_DURATION);
        handler.post(animation);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the posted frames so the handler does not keep a detached view running. The offset
        // is reset so the wheel draws centred if attached again.
        handler.removeCallbacks(animation);
        scroller.forceFinished(true);
        justifying = false;
        scrollingOffset = 0;
    }
}
