/*
 * Lays every adapter item out in rows, left to right, starting a new row when the next item would
 * cross the right padding, and scrolls the whole block vertically. onLayoutChildren places all
 * items as if unscrolled, records the content height, then shifts them by the kept offset.
 * scrollVerticallyBy moves that same offset within the bounds the height allows.
 */
package ldq.musicguitartunerdome.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行的RecyclerView布局：条目从左到右排列，一行放不下时换到下一行，超出高度时可上下滑动
 */
public class AutoLineFeedLayoutManager extends RecyclerView.LayoutManager {

    // 为true时按内容测量，RecyclerView可用wrap_content
    private boolean isAutoMeasure;
    private int verticalOffset;
    private int totalHeight;

    public AutoLineFeedLayoutManager(Context context, boolean isAutoMeasure) {
        this.isAutoMeasure = isAutoMeasure;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return isAutoMeasure;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Detaching the current views into scrap first lets getViewForPosition hand the same views
        // back for this pass.
        detachAndScrapAttachedViews(recycler);
        if (getItemCount() == 0) {
            verticalOffset = 0;
            totalHeight = 0;
            return;
        }
        int maxRight = getWidth() - getPaddingRight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            int width = getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
            int height = getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
            // The left > padding test puts an item wider than the row alone at the start of a row
            // instead of leaving an empty line. With row width 300 and widths 120, 120, 120, the
            // third item would start at 240 and end at 360. It therefore starts a new row below
            // the taller of the first two.
            if (left > getPaddingLeft() && left + width > maxRight) {
                // 换行
                left = getPaddingLeft();
                top += lineHeight;
                lineHeight = 0;
            }
            layoutDecoratedWithMargins(view, left, top, left + width, top + height);
            left += width;
            lineHeight = Math.max(lineHeight, height);
        }
        totalHeight = top + lineHeight + getPaddingBottom();
        // 数据变化后保持在可滑动范围内
        verticalOffset = Math.max(0, Math.min(verticalOffset, totalHeight - getHeight()));
        offsetChildrenVertical(-verticalOffset);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int maxOffset = Math.max(0, totalHeight - getHeight());
        int target = Math.max(0, Math.min(verticalOffset + dy, maxOffset));
        // Only the distance actually moved is reported. At offset 90 with a maximum of 100, dy 30
        // consumes just 10.
        int consumed = target - verticalOffset;
        verticalOffset = target;
        offsetChildrenVertical(-consumed);
        return consumed;
    }
}
