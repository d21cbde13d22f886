// Stand-in for com.blog.www.guideview.SimpleComponent (the GuideView module the app imports it
// from): own code written from the app's callers (widget.GuideViewUtil). A text bubble; direction
// is the screen quarter the target lies in (1 top-left, 2 top-right, 3 bottom-left,
// 4 bottom-right), and the bubble goes toward the middle of the screen.
package com.blog.www.guideview;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class SimpleComponent implements Component {
    private final String text;
    private final int direction;

    public SimpleComponent(String text, int direction) {
        this.text = text;
        this.direction = direction;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        TextView view = new TextView(inflater.getContext());
        float density = inflater.getContext().getResources().getDisplayMetrics().density;
        int pad = (int) (10 * density);
        view.setPadding(pad, pad, pad, pad);
        view.setText(text);
        view.setTextColor(Color.BLACK);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(Color.WHITE);
        bubble.setCornerRadius(8 * density);
        view.setBackground(bubble);
        return view;
    }

    @Override
    public int getAnchor() {
        return direction <= 2 ? ANCHOR_BOTTOM : ANCHOR_TOP;
    }

    @Override
    public int getFitPosition() {
        return direction % 2 == 1 ? FIT_START : FIT_END;
    }
}
