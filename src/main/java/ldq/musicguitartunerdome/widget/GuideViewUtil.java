/*
 * Shows a chain of highlight overlays, one per target view, each with a text hint, using the
 * GuideBuilder library. Targets and texts sit in two parallel lists used as a queue. The head pair
 * is shown, and when its overlay is dismissed the head is removed and the next pair is shown. A
 * SharedPreferences entry per view id records which targets were shown, so targets seen before are
 * skipped on later runs. The context must be an Activity, since the guide is shown on it.
 */
package ldq.musicguitartunerdome.widget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.View;

import com.blog.www.guideview.Guide;
import com.blog.www.guideview.GuideBuilder;
import com.blog.www.guideview.SimpleComponent;

import java.util.ArrayList;
import java.util.List;

public class GuideViewUtil {

    /**
     * Parallel queues: entry 0 of each is the current target and its text, and both are consumed
     * from the front.
     */
    private List<View> viewList = new ArrayList<>();
    private List<String> textList = new ArrayList<>();

    private Context context;

    public GuideViewUtil(Context context, List<View> mViewList, List<String> mTextList) {
        this.context = context;
        // With a null list the empty defaults stay, so addView can still fill them.
        if ((mViewList == null) || (mTextList == null)) return;
        // A size mismatch is only logged; both lists are kept, and the chain ends when the shorter
        // one runs out.
        if (mViewList.size() != mTextList.size()) {
            try {
                throw new Exception("\"viewList.size()\" is not equal to \"textList.size()\"");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.viewList = mViewList;
        this.textList = mTextList;
    }

    public GuideViewUtil(Context context) {
        this.context = context;
    }

    /**
     * Returns this so calls can be chained before show.
     */
    public GuideViewUtil addView(View mView, String mText) {
        this.viewList.add(mView);
        this.textList.add(mText);
        return this;
    }

    public void show() {
        // Posting to the first target defers the work until that view has been through pending
        // layout, so its screen position can be read.
        viewList.get(0).post(new Runnable() {
            @Override
            public void run() {
                showGuideView();
            }
        });
    }

    private void showGuideView() {
        // Keys are the view id as a decimal string, so views that share an id share one flag.
        SharedPreferences sharedPreferences = context.getSharedPreferences("MusicShow", Context.MODE_PRIVATE);

        if ((viewList == null) || (viewList.size() == 0) || (textList == null) || (textList.size() == 0)) {

        } else if (sharedPreferences.getInt(viewList.get(0).getId() + "", 0) != 0) {
            // already shown for this view: skip to the next one
            this.viewList.remove(0);
            this.textList.remove(0);
            // The recursion walks past every target already seen and returns with nothing shown
            // once all of them have been seen.
            if ((viewList.size() == 0) || (textList.size() == 0)) return;
            showGuideView();
            return;
        } else {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Marks the target as shown before displaying it, storing the id itself as the value,
            // so the flag is set even if the overlay is never dismissed.
            editor.putInt(viewList.get(0).getId() + "", viewList.get(0).getId());
            editor.apply();
        }

        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(viewList.get(0)).setAlpha(150).setHighTargetCorner(20).setHighTargetPadding(10).setOverlayTarget(true).setOutsideTouchable(false);

        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onDismiss() {
                if ((viewList == null) || (viewList.size() == 0) || (textList == null) || (textList.size() == 0)) {

                } else {
                    // Dropping the head advances the queue, so each next target appears only after
                    // the current overlay closes.
                    viewList.remove(0);
                    textList.remove(0);
                    if ((viewList.size() == 0) || (textList.size() == 0)) return;
                    showGuideView();
                }
            }

            @Override
            public void onShown() {

            }
        });

        int[] location = new int[2];
        viewList.get(0).getLocationOnScreen(location);
        // x and y are the target's top-left corner in screen pixels and are compared against half
        // the display size.
        int x = location[0];
        int y = location[1];
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // anchor of the hint, chosen by the screen quarter the target lies in
        int direction;
        // Codes are 1 top-left, 2 top-right, 3 bottom-left and 4 bottom-right; on a 1080x1920
        // screen a target at (900, 300) has x > 540 and y <= 960, giving 2.
        if (x <= (width / 2)) {//左侧
            if (y <= (height / 2)) {
                direction = 1;
            } else {
                direction = 3;
            }
        } else {//右侧
            if (y <= (height / 2)) {
                direction = 2;
            } else {
                direction = 4;
            }
        }

        // The hint gets the head text and the quadrant code.
        SimpleComponent component = new SimpleComponent(textList.get(0), direction);

        builder.addComponent(component);
        Guide guide = builder.createGuide();
        guide.setShouldCheckLocInWindow(true);
        // The cast requires the context to be an Activity.
        guide.show((Activity) context);
    }
}
