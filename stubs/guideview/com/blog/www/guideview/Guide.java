// Stand-in for com.blog.www.guideview.Guide (GuideView library): own code written from the app's
// callers (widget.GuideViewUtil). An overlay added over the Activity's content: a dimmed mask with
// a rounded hole over the target view and the components placed beside it; a tap dismisses it.
package com.blog.www.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Guide {
    private final GuideBuilder builder;
    private boolean shouldCheckLocInWindow = true;
    private MaskView mask;
    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    Guide(GuideBuilder builder) {
        this.builder = builder;
    }

    /**
     * true 时用目标在窗口中的位置，false 时用它在屏幕上的位置，都相对于内容区换算。
     */
    public void setShouldCheckLocInWindow(boolean shouldCheckLocInWindow) {
        this.shouldCheckLocInWindow = shouldCheckLocInWindow;
    }

    public void show(Activity activity) {
        if (mask != null || builder.targetView == null) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        int[] target = new int[2];
        int[] origin = new int[2];
        if (shouldCheckLocInWindow) {
            builder.targetView.getLocationInWindow(target);
            content.getLocationInWindow(origin);
        } else {
            builder.targetView.getLocationOnScreen(target);
            content.getLocationOnScreen(origin);
        }
        float left = target[0] - origin[0] - builder.padding;
        float top = target[1] - origin[1] - builder.padding;
        RectF hole = new RectF(left, top,
                left + builder.targetView.getWidth() + 2 * builder.padding,
                top + builder.targetView.getHeight() + 2 * builder.padding);

        mask = new MaskView(activity, hole);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Component component : builder.components) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only FIT_END is told apart, so any other fit is start-aligned, and any anchor other
            // than ANCHOR_TOP places the component below the hole. The GuideView library also
            // places components to the left, to the right, over and centered, and shifts them by
            // per-component offsets.
            if (component.getFitPosition() == Component.FIT_END) {
                lp.gravity = Gravity.END;
                lp.rightMargin = Math.max(0, (int) (content.getWidth() - hole.right));
            } else {
                lp.leftMargin = Math.max(0, (int) hole.left);
            }
            if (component.getAnchor() == Component.ANCHOR_TOP) {
                lp.gravity |= Gravity.BOTTOM;
                lp.bottomMargin = Math.max(0, (int) (content.getHeight() - hole.top));
            } else {
                lp.gravity |= Gravity.TOP;
                lp.topMargin = (int) hole.bottom;
            }
            mask.addView(component.getView(inflater), lp);
        }
        // No Back-key handling is set up, whereas the GuideView library's Guide dismisses itself
        // on Back.
        content.addView(mask, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder.listener != null) {
            builder.listener.onShown();
        }
    }

    public void dismiss() {
        if (mask == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) mask.getParent();
        if (parent != null) {
            parent.removeView(mask);
        }
        mask = null;
        if (builder.listener != null) {
            builder.listener.onDismiss();
        }
    }

    private class MaskView extends FrameLayout {
        private final RectF hole;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        MaskView(Context context, RectF hole) {
            super(context);
            this.hole = hole;
            setWillNotDraw(false);
            paint.setColor(builder.alpha << 24);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    post(dismissTask);
                }
            });
        }

        @Override
        protected void onDraw(Canvas canvas) {
            path.reset();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            path.addRoundRect(hole, builder.corner, builder.corner, Path.Direction.CW);
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean inHole = hole.contains(event.getX(), event.getY());
            if (inHole && !builder.overlayTarget) {
                // 目标不被遮住：触摸交给目标，引导随之关闭
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    post(dismissTask);
                }
                return false;
            }
            if (!inHole && builder.outsideTouchable) {
                return false;
            }
            return super.onTouchEvent(event);
        }
    }
}
