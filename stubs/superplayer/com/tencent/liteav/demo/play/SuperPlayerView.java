// Stand-in for com.tencent.liteav.demo.play.SuperPlayerView (Tencent SuperPlayer demo module, a
// video renderer): own code written from the app's callers. A plain view that does not decode
// video: it keeps the model's URL and title, shows the title and the play state, and holds the
// back button (the app's R.id.iv_back2) that the app looks up inside it.
package com.tencent.liteav.demo.play;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class SuperPlayerView extends FrameLayout {
    private static final String STATE_IDLE = "idle";
    private static final String STATE_PLAYING = "playing";
    private static final String STATE_PAUSED = "paused";

    private final TextView titleView;
    private final ImageView backView;
    private String url;
    private String title;
    private String state = STATE_IDLE;
    private boolean fullScreen;

    public SuperPlayerView(Context context) {
        this(context, null);
    }

    public SuperPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        backView = new ImageView(context);
        backView.setId(getResources().getIdentifier("iv_back2", "id", context.getPackageName()));
        backView.setImageResource(android.R.drawable.ic_media_previous);
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        addView(backView, new LayoutParams(size, size, Gravity.TOP | Gravity.START));
        show();
    }

    /**
     * 播放 model；hideControls 为 true 时（广告视频）不显示播放器自己的返回按钮。
     */
    public void playWithModel(SuperPlayerModel model, boolean hideControls) {
        url = model.url;
        title = model.title;
        backView.setVisibility(hideControls ? View.GONE : View.VISIBLE);
        state = url == null || url.isEmpty() ? STATE_IDLE : STATE_PLAYING;
        show();
    }

    public void fullScreen() {
        fullScreen = true;
        show();
    }

    public void onPause() {
        if (STATE_PLAYING.equals(state)) {
            state = STATE_PAUSED;
            show();
        }
    }

    public void onResume() {
        if (STATE_PAUSED.equals(state)) {
            state = STATE_PLAYING;
            show();
        }
    }

    public void resetPlayer() {
        url = null;
        title = null;
        fullScreen = false;
        state = STATE_IDLE;
        show();
    }

    public void release() {
        resetPlayer();
    }

    private void show() {
        StringBuilder text = new StringBuilder();
        if (title != null) {
            text.append(title).append('\n');
        }
        text.append(state);
        if (fullScreen) {
            text.append(" (full screen)");
        }
        if (url != null) {
            text.append('\n').append(url);
        }
        titleView.setText(text);
    }
}
