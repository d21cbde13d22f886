/*
 * Lays out children left to right, starting a new line when the next child would pass the width
 * limit, and keeps at most one RadioButton checked among the buttons found in its child tree. A
 * hierarchy listener calls trackButtons for each added child, which attaches one shared
 * CompoundButton listener to every RadioButton it finds; that listener unchecks the previously
 * checked button and records the new id in mCheckedId before notifying the outer listener.
 * onMeasure and onLayout apply the same wrapping rule, so the lines that are measured are the
 * lines that are placed.
 */
package ldq.musicguitartunerdome.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

/**
 * 可自动换行的单选组：子控件从左到右排列，一行放不下时换行；
 * RadioButton可以是直接子控件，也可以嵌套在子布局中，组内始终只有一个被选中
 */
public class FlowRadioGroup extends ViewGroup {

    /**
     * -1 means nothing is checked; otherwise it holds the view id of the checked RadioButton,
     * which setCheckedStateForView later looks up to uncheck it.
     */
    private int mCheckedId = -1;
    // 修改其他按钮状态时不再回调
    private boolean mProtectFromCheckedChange = false;
    private OnCheckedChangeListener mOnCheckedChangeListener;
    /**
     * One listener instance is shared by every tracked button, so all of them update the same
     * mCheckedId.
     */
    private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Re-entry guard: unchecking the old button below calls back into this listener with
            // isChecked false, and without this return that callback would set mCheckedId to -1
            // and notify the outer listener with -1 before the new id.
            if (mProtectFromCheckedChange) {
                return;
            }
            if (isChecked) {
                mProtectFromCheckedChange = true;
                // Example: with button 5 checked, checking button 7 unchecks 5 under the guard,
                // then sets mCheckedId to 7 and notifies once; checking 5 again skips the uncheck
                // because the ids match.
                if (mCheckedId != -1 && mCheckedId != buttonView.getId()) {
                    setCheckedStateForView(mCheckedId, false);
                }
                mProtectFromCheckedChange = false;
                setCheckedId(buttonView.getId());
            } else if (buttonView.getId() == mCheckedId) {
                setCheckedId(-1);
            }
        }
    };

    public FlowRadioGroup(Context context) {
        this(context, null);
    }

    public FlowRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Catches children as they are added, so buttons get tracked without a separate
        // registration call; a ViewGroup holds a single hierarchy listener, so replacing this one
        // from outside would stop new buttons being tracked.
        setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                trackButtons(child);
            }

            // Removal does nothing, so a removed button's id can remain in mCheckedId;
            // setCheckedStateForView then finds no view for it and does nothing.
            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
    }

    /**
     * 为新加入的控件（及其子布局）中的RadioButton设置监听
     */
    private void trackButtons(View view) {
        if (view instanceof RadioButton) {
            // Selection is tracked by id, so a button without one gets a freshly generated id that
            // does not clash with resource ids.
            if (view.getId() == View.NO_ID) {
                view.setId(View.generateViewId());
            }
            RadioButton button = (RadioButton) view;
            button.setOnCheckedChangeListener(mChildListener);
            // A button that is already checked when added goes through the same listener, so it
            // becomes the selection and unchecks any earlier one; with two buttons checked in XML,
            // the later one ends up selected.
            if (button.isChecked()) {
                mChildListener.onCheckedChanged(button, true);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                trackButtons(group.getChildAt(i));
            }
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    /**
     * 清除选中，监听收到-1
     */
    public void clearCheck() {
        // The button is unchecked under the guard so its own callback sends no extra notification;
        // setCheckedId(-1) below always notifies, even when nothing was checked.
        if (mCheckedId != -1) {
            mProtectFromCheckedChange = true;
            setCheckedStateForView(mCheckedId, false);
            mProtectFromCheckedChange = false;
        }
        setCheckedId(-1);
    }

    private void setCheckedId(int id) {
        mCheckedId = id;
        // Notifies on every call, even when the id did not change.
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, mCheckedId);
        }
    }

    private void setCheckedStateForView(int viewId, boolean checked) {
        // findViewById searches this group's whole subtree, which is what lets nested buttons be
        // unchecked by id; a missing view or a view that is not a RadioButton is ignored.
        View checkedView = findViewById(viewId);
        if (checkedView instanceof RadioButton) {
            ((RadioButton) checkedView).setChecked(checked);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Width available to children inside the padding; each child's share below includes its
        // left and right margins.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With an UNSPECIFIED width there is no limit to wrap against, so every child stays on one
        // line.
        boolean wrap = widthMode != MeasureSpec.UNSPECIFIED;
        int lineWidth = 0, lineHeight = 0, width = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Children are measured against the full parent spec with no used width, so a child
            // may be as wide as the whole group and then simply gets a line to itself.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // lineWidth > 0 prevents a wrap before the first child of a line, so an oversized
            // child is still placed instead of leaving an empty line. Example: maxWidth 300 with
            // three children 120 wide gives lines of 240 and 120, and width 240.
            if (wrap && lineWidth > 0 && lineWidth + childWidth > maxWidth) {
                // 换行
                width = Math.max(width, lineWidth);
                height += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        // The last line never triggers a wrap, so its width and height are folded in here before
        // padding is added.
        width = Math.max(width, lineWidth) + getPaddingLeft() + getPaddingRight();
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        // resolveSize clamps the content size to an AT_MOST limit and takes an EXACTLY size as
        // given.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Right edge in the group's own coordinates, because child positions are relative to this
        // view.
        int maxRight = r - l - getPaddingRight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Matches the wrap rule in onMeasure, with left > getPaddingLeft() playing the part of
            // lineWidth > 0, so lines break at the same children that were measured together.
            if (left > getPaddingLeft() && left + childWidth > maxRight) {
                left = getPaddingLeft();
                top += lineHeight;
                lineHeight = 0;
            }
            int childLeft = left + lp.leftMargin;
            int childTop = top + lp.topMargin;
            // Margins offset the child inside its slot, while the slot width added to left below
            // includes both margins.
            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            left += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    /**
     * These four overrides make every child carry MarginLayoutParams, which the casts in onMeasure
     * and onLayout rely on; since checkLayoutParams rejects other types, addView converts them
     * through generateLayoutParams(LayoutParams).
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    /**
     * 选中项变化的回调，checkedId为-1表示没有选中
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(FlowRadioGroup group, int checkedId);
    }
}
