/*
 * Bottom popup that lets the user pick a beats-per-minute value on a horizontal numeric wheel,
 * with minus and plus buttons that move the wheel by one item. The constructor inflates the layout
 * and stores shifted copies of the bounds. It then runs initDefault, initView and initEvent in
 * that order, since initEvent needs the buttons that initView looks up. Each wheel change is
 * turned back into a BPM and passed to the change listener. showAtLocation dims the host window,
 * and the dismiss handler restores it before calling the dismiss listener; the context must be an
 * Activity because both steps cast it.
 */
package ldq.musicguitartunerdome.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.activity.RhythmActivity;
import ldq.musicguitartunerdome.widget.horizontalwheel.AbstractWheel;
import ldq.musicguitartunerdome.widget.horizontalwheel.NumericWheelAdapter;
import ldq.musicguitartunerdome.widget.horizontalwheel.OnWheelChangedListener;
import ldq.musicguitartunerdome.widget.horizontalwheel.WheelHorizontalView;

public class BPMPopWindows extends PopupWindow {

    private View view;
    private Context context;
    private WheelHorizontalView whv_bpm;
    /**
     * bpmMin holds minBpm - 1 and bpm holds a one-based position (currentBpm - minBpm + 1), so bpm
     * + bpmMin equals the real BPM; bpmMax is stored unshifted.
     */
    private int bpmMin, bpm, bpmMax;
    private RhythmActivity.OnChangeBpmListener onChangeBpmListener;
    private RhythmActivity.OnDismissListener onDismissListener;
    private ImageView iv_minus, iv_plus;

    public BPMPopWindows(Context context, int currentBpm, int minBpm, int maxBpm, RhythmActivity.OnChangeBpmListener changeBpmListener, RhythmActivity.OnDismissListener dismissListener) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.view = LayoutInflater.from(context).inflate(R.layout.pop_bpm, null);
        setContentView(this.view);
        this.context = context;
        this.bpmMin = minBpm - 1;
        // With minBpm 20 and currentBpm 120 this gives bpmMin 19 and bpm 101, which initView turns
        // into wheel item 100.
        this.bpm = currentBpm - minBpm + 1;
        this.bpmMax = maxBpm;
        this.onChangeBpmListener = changeBpmListener;
        this.onDismissListener = dismissListener;
        initDefault();
        initView();
        initEvent();
    }

    private void initDefault() {
        this.setFocusable(true);
        // A non-null background, together with the focusable and outside-touchable flags, lets a
        // touch outside the popup or the back key dismiss it.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setOutsideTouchable(true);
        this.setTouchable(true);
        this.setAnimationStyle(R.style.popwindow_anim_style);
        this.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the 0.5 dimming set in showAtLocation before notifying the caller,
                // whichever way the popup was dismissed.
                WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
                lp.alpha = 1f;
                ((Activity) context).getWindow().setAttributes(lp);
                onDismissListener.OnDismiss();
            }
        });
    }

    private void initView() {
        this.whv_bpm = this.view.findViewById(R.id.whv_bpm);
        // Numeric labels start from a fixed lower value of 20 and run up to maxBpm.
        NumericWheelAdapter adapter = new NumericWheelAdapter(context, 20, this.bpmMax);
        adapter.setItemResource(R.layout.wheel_text_centered);
        adapter.setItemTextResource(R.id.text);

        this.whv_bpm.setViewAdapter(adapter);
        // Zero-based item: bpm - 1 equals currentBpm - minBpm.
        this.whv_bpm.setCurrentItem(this.bpm - 1);
        this.whv_bpm.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // Maps the item back to a BPM: newValue + 1 + (minBpm - 1) = newValue + minBpm, so
                // item 100 with minBpm 20 reports 120.
                bpm = newValue + 1;
                onChangeBpmListener.onChangeBpm(bpm + bpmMin);
            }
        });

        this.iv_minus = this.view.findViewById(R.id.iv_minus);
        this.iv_plus = this.view.findViewById(R.id.iv_plus);
    }

    private void initEvent() {
        this.iv_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Item 0 is the floor and corresponds to minBpm.
                if (whv_bpm.getCurrentItem() - 1 >= 0) {
                    whv_bpm.setCurrentItem(whv_bpm.getCurrentItem() - 1);
                }
            }
        });
        this.iv_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // bpmMax - bpmMin is maxBpm - minBpm + 1, so the last reachable item is maxBpm -
                // minBpm; with 20 and 240 the limit is 221, and the top item 220 maps to 240.
                if (whv_bpm.getCurrentItem() + 1 < bpmMax - bpmMin) {
                    whv_bpm.setCurrentItem(whv_bpm.getCurrentItem() + 1);
                }
            }
        });
    }

    /**
     * Dims the whole activity window to half opacity, then shows the popup at the bottom, raised
     * by the bpm_pop dimension in pixels; getDimension returns a float that the cast truncates.
     */
    public void showAtLocation() {
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = 0.5f;
        ((Activity) context).getWindow().setAttributes(lp);
        this.showAtLocation(this.view, Gravity.BOTTOM, 0, (int) this.context.getResources().getDimension(R.dimen.bpm_pop));
    }
}
