/*
 * Full-screen image slideshow for a guide. The view inflates a ViewPager into itself, and set
 * turns a list of drawable ids into ImageViews served by an inline PagerAdapter. A touch on the
 * last image starts the given activity class and finishes the hosting Activity, so the context
 * must be an Activity. Each call to set appends to the same image list and installs a new adapter.
 */
package ldq.musicguitartunerdome.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import ldq.musicguitartunerdome.R;

public class GuidePage extends LinearLayout {

    private Context context;
    private ViewPager guideVp;
    private List<ImageView> imgList;

    public GuidePage(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public GuidePage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public GuidePage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        // ViewGroups skip their own drawing by default; this turns it back on.
        this.setWillNotDraw(false);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.guide_page, this);

        this.guideVp = findViewById(R.id.guide_vp);
        // Holds every page view; the adapter hands out these same instances instead of creating
        // new ones.
        this.imgList = new ArrayList<>();
    }

    public void set(List<Integer> imgResList, final Class<?> clz) {
        // One LayoutParams instance is shared by all pages.
        ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
        for (int i = 0; i < imgResList.size(); i++) {
            ImageView img = new ImageView(this.context);
            img.setLayoutParams(lp);
            img.setImageResource(imgResList.get(i));
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            this.imgList.add(img);
            // touching the last page opens the target activity
            if (i == imgResList.size() - 1) {
                // Any touch event on the last page triggers the switch, not only a tap, and
                // returning true consumes it.
                img.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        context.startActivity(new Intent(context, clz));
                        ((Activity) context).finish();
                        return true;
                    }
                });
            }
        }

        this.guideVp.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                // An empty input list yields zero pages.
                return imgList == null ? 0 : imgList.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Adds the cached ImageView to the pager and returns it as the page key, which
                // isViewFromObject matches by identity.
                View v = imgList.get(position);
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Detaches the page without discarding it, so the same view can be added again
                // when the user pages back.
                container.removeView(imgList.get(position));
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
    }
}
