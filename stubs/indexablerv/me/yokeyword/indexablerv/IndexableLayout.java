// Stand-in for me.yokeyword.indexablerv.IndexableLayout (indexablerv library): own code written
// from the app's callers. A FrameLayout holding the RecyclerView that shows an IndexableAdapter's
// rows, with a column of the present letters on the right; tapping a letter scrolls to its group.
package me.yokeyword.indexablerv;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IndexableLayout extends FrameLayout {
    private final RecyclerView recyclerView;
    private final LinearLayout indexBar;
    private IndexableAdapter<?> adapter;

    public IndexableLayout(Context context) {
        this(context, null);
    }

    public IndexableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indexBar = new LinearLayout(context);
        indexBar.setOrientation(LinearLayout.VERTICAL);
        indexBar.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(indexBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.CENTER_VERTICAL));
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public <T extends IndexableEntity> void setAdapter(IndexableAdapter<T> adapter) {
        if (this.adapter != null) {
            this.adapter.onDataChanged = null;
        }
        this.adapter = adapter;
        adapter.onDataChanged = new Runnable() {
            @Override
            public void run() {
                buildIndexBar();
            }
        };
        recyclerView.setAdapter(adapter.recyclerAdapter);
        buildIndexBar();
    }

    private void buildIndexBar() {
        indexBar.removeAllViews();
        int pad = (int) (4 * getResources().getDisplayMetrics().density);
        for (final String title : adapter.getIndexTitles()) {
            TextView letter = new TextView(getContext());
            letter.setText(title);
            letter.setTextColor(Color.DKGRAY);
            letter.setPadding(pad * 2, pad / 2, pad * 2, pad / 2);
            // A letter reacts only to a tap; the indexablerv library's index bar also follows a
            // finger dragged along it and shows the touched letter in an overlay.
            letter.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    scrollToTitle(title);
                }
            });
            indexBar.addView(letter);
        }
    }

    private void scrollToTitle(String title) {
        int position = adapter.getTitlePosition(title);
        if (position < 0) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }
}
