/*
 * Draws a horizontal wheel without attached child views. buildItems fills an off-screen
 * LinearLayout with the current item and three items on each side. onDraw then translates the
 * canvas so the current item sits centred, shifted by scrollingOffset. Item width is the inner
 * width divided by five, so the wheel's width, not the item content, sets the spacing. itemsDirty
 * decides when that layout is rebuilt before drawing; selection changes, data changes and size
 * changes all set it.
 */
package ldq.musicguitartunerdome.widget.horizontalwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向滚轮：适配器的条目从左到右排开，当前项居中，可拖动、惯性滑动并停靠到某一项。
 */
public class WheelHorizontalView extends AbstractWheel {

    /** 可见条目数（当前项居中） */
    private static final int VISIBLE_ITEMS = 5;
    /** 当前项两侧各画几项（多画一项，滚动时边缘不留空） */
    private static final int SIDE_ITEMS = VISIBLE_ITEMS / 2 + 1;

    /** 承载条目的横向布局，只用于测量和绘制，不加入视图树 */
    private final LinearLayout itemsLayout;
    private SparseArray<View> itemViews = new SparseArray<>();
    private final List<View> emptyViews = new ArrayList<>();

    public WheelHorizontalView(Context context) {
        this(context, null);
    }

    public WheelHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.HORIZONTAL);
    }

    @Override
    protected int getItemSize() {
        // This is integer division: an inner width of 503 px gives 100 px items, and the 3 spare
        // px are split by the centring in onDraw.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / VISIBLE_ITEMS;
    }

    @Override
    protected float getMotionPosition(MotionEvent event) {
        return event.getX();
    }

    @Override
    protected float getVelocity(VelocityTracker tracker) {
        return tracker.getXVelocity();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 宽度默认按条目自然宽度乘可见项数，高度按条目高度
        int itemWidth = 0, itemHeight = 0;
        if (getItemsCount() > 0) {
            // The adapter must be set here because the count is above zero. Only the current
            // item's natural size is measured.
            View item = viewAdapter.getItem(currentItem, null, itemsLayout, 0);
            item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemWidth = item.getMeasuredWidth();
            itemHeight = item.getMeasuredHeight();
        }
        int width = Math.max(itemWidth * VISIBLE_ITEMS + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());
        int height = Math.max(itemHeight + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight());
        // resolveSize lets an exact or at-most size from the parent, such as match_parent,
        // override the computed one.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new width changes the item size, so the items are rebuilt at the next draw.
        itemsDirty = true;
    }

    /**
     * 重建当前项两侧的条目；getItem 的最后一个参数是条目相对当前项的位置（0 为居中）。
     */
    private void buildItems(int itemSize, int height) {
        itemsLayout.removeAllViews();
        SparseArray<View> old = itemViews;
        itemViews = new SparseArray<>();
        List<View> recycled = new ArrayList<>();
        for (int i = 0; i < old.size(); i++) {
            int index = old.keyAt(i);
            // Views more than three places from the current item are off the drawn strip and can
            // be reused for other indexes.
            if (Math.abs(index - currentItem) > SIDE_ITEMS) {
                recycled.add(old.valueAt(i));
            }
        }
        int count = getItemsCount();
        int empty = 0;
        for (int k = -SIDE_ITEMS; k <= SIDE_ITEMS; k++) {
            int index = currentItem + k;
            View view;
            if (index >= 0 && index < count) {
                // A view already showing this index is handed back first. Moving by one item keeps
                // six of the seven views, and only the newly exposed slot takes a recycled view.
                View convert = old.get(index);
                if (convert == null && !recycled.isEmpty()) {
                    convert = recycled.remove(recycled.size() - 1);
                }
                // k runs from -3 to 3 and is passed as the position, so 0 is the centred item.
                view = viewAdapter.getItem(index, convert, itemsLayout, k);
                itemViews.put(index, view);
            } else {
                // Slots before item 0 or past the last item take placeholders from emptyViews in
                // order. At current 0 with ten items, slots -3 to -1 use placeholders 0 to 2, and
                // indexes 0 to 3 are real.
                View convert = empty < emptyViews.size() ? emptyViews.get(empty) : null;
                view = viewAdapter.getEmptyItem(convert, itemsLayout);
                if (view == null) {
                    // When the adapter returns null, the old placeholder or a blank View still
                    // fills the slot's width.
                    view = convert != null ? convert : new View(getContext());
                }
                if (empty < emptyViews.size()) {
                    emptyViews.set(empty, view);
                } else {
                    emptyViews.add(view);
                }
                empty++;
            }
            itemsLayout.addView(view, new LinearLayout.LayoutParams(itemSize, height));
        }
        // The strip is never attached to a window, so it is measured and laid out here by hand to
        // exactly seven item widths before it can draw.
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(itemSize * (SIDE_ITEMS * 2 + 1), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), height);
        itemsDirty = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemSize = getItemSize();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (getItemsCount() == 0 || itemSize <= 0 || height <= 0) {
            return;
        }
        if (itemsDirty) {
            buildItems(itemSize, height);
        }
        // Left edge that centres one item in the inner width: 500 px with no padding and 100 px
        // items gives 200.
        int centreLeft = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - itemSize) / 2;
        canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // The current item is child 3, at 3 × itemSize in the strip, so this shift puts it at
        // centreLeft. In the example above with offset 40, the strip starts at -140 and the
        // current item spans 160 to 260.
        canvas.translate(centreLeft - SIDE_ITEMS * itemSize - scrollingOffset, getPaddingTop());
        itemsLayout.draw(canvas);
        canvas.restore();
    }
}
