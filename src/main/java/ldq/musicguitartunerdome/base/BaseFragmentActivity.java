/*
 * Builds a bottom tab bar at run time and switches fragments in the layout's container as tabs are
 * tapped. Subclasses call set with parallel lists of fragments, labels, selected icons and normal
 * icons, plus two text colors. set finds ll_tab, adds one weighted column per label through
 * addTag, then selects tab 0. A fragment is added on its first selection; after that, selecting
 * only hides the current fragment and shows the chosen one. The lists must line up by index, and
 * set must run after the layout from getLayoutFile is in place.
 */
package ldq.musicguitartunerdome.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ldq.musicguitartunerdome.R;

/**
 * 继承自BaseActivity，但是使用Fragment的Activity,使用这个类，在BaseActivity上加了通过Fragment显示内容的实现
 */
public abstract class BaseFragmentActivity extends BaseActivity {
    private FragmentTransaction transaction;
    private LinearLayout ll_tab;
    private List<TextView> tvList = new ArrayList<>();
    private List<ImageView> ivList = new ArrayList<>();
    /**
     * The fragment last shown, which the next select hides.
     */
    private Fragment currentFragment;
    private List<Fragment> fragmentList = new ArrayList<>();
    private List<Integer> selectImageList = new ArrayList<>();
    private List<Integer> normalImageList = new ArrayList<>();
    private List<String> textList = new ArrayList<>();
    private Integer selectColor;
    private Integer normalColor;

    /**
     * Arrays.asList wraps the arrays, so these lists have fixed sizes.
     */
    public void set(Fragment[] fragmentList, String[] textList, Integer[] selectImageList, Integer[] normalImageList, Integer selectColor, Integer normalColor) {
        set(Arrays.asList(fragmentList), Arrays.asList(textList), Arrays.asList(selectImageList), Arrays.asList(normalImageList), selectColor, normalColor);
    }

    /**
     * 装入数据
     */
    public void set(List<Fragment> fragmentList, List<String> textList, List<Integer> selectImageList, List<Integer> normalImageList, Integer selectColor, Integer normalColor) {
        // The tab bar is looked up here, so set needs the content view to be in place already.
        ll_tab = findViewById(R.id.ll_tab);
        this.fragmentList = fragmentList;
        this.textList = textList;
        this.selectImageList = selectImageList;
        this.normalImageList = normalImageList;
        this.selectColor = selectColor;
        this.normalColor = normalColor;
        addTag();
        // 这里必须在addTag后调用才有效,这里必须是0
        select(0);
    }

    /**
     * tab动态生成器
     */
    private void addTag() {
        // The tab count comes from textList, so the other lists need at least as many entries:
        // fragment i, icon i and label i make up tab i.
        for (int i = 0; i < textList.size(); i++) {
            // 动态生成linearLayout中的View
            final LinearLayout linearLayout = new LinearLayout(this);
            // Width 0 with weight 1 gives each tab an equal share: four tabs on a 1080 px bar get
            // 270 px each.
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setGravity(Gravity.CENTER);
            // 添加子View
            linearLayout.addView(addImageView(i));
            linearLayout.addView(addTextView(i));
            final int index = i;
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // reset paints every tab in normal colors before select paints the tapped one,
                    // because select only colors its own tab. set can call select(0) without reset
                    // because addTag already drew every tab in normal colors.
                    reset();
                    select(index);
                }
            });
            ll_tab.addView(linearLayout);
        }
    }

    /**
     * textView生成器
     */
    private TextView addTextView(int index) {
        TextView tv = new TextView(this);
        String s = textList.get(index);
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setText(s);
        // getDimension already returns pixels, so the size is given in px units to avoid scaling
        // it a second time.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.bottom_nav_text_size));
        tv.setTextColor(normalColor);
        tvList.add(tv);
        return tv;
    }

    /**
     * ImageView生成器
     */
    private ImageView addImageView(int index) {
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(normalImageList.get(index));
        // The icon is a dp_24 square, converted to whole pixels by the cast.
        imageView.setLayoutParams(new LinearLayout.LayoutParams((int) getDimensForR(R.dimen.dp_24), (int) getDimensForR(R.dimen.dp_24)));
        ivList.add(imageView);
        return imageView;
    }

    /**
     * 重置底部菜单
     */
    private void reset() {
        for (int i = 0; i < textList.size(); i++) {
            ivList.get(i).setImageResource(normalImageList.get(i));
            tvList.get(i).setTextColor(normalColor);
        }
    }

    /**
     * 选择底部菜单
     */
    public void select(int index) {
        // A new transaction is begun on each call. isAdded separates a first visit, which adds the
        // fragment under its class name as tag, from a return to a tab, which hides the current
        // fragment and shows the chosen one. Tapping the current tab again hides and then shows
        // the same fragment within one transaction.
        transaction = getSupportFragmentManager().beginTransaction();
        ivList.get(index).setImageResource(selectImageList.get(index));
        tvList.get(index).setTextColor(selectColor);
        // 如果Fragment没有被添加过，那么..
        if (!fragmentList.get(index).isAdded()) {
            // 隐藏当前的fragment,同时判断当前Fragment是否为空，如果是第一次进入则不做隐藏
            if (currentFragment != null) {
                // currentFragment is null only on the first select, which set makes for tab 0.
                transaction.hide(currentFragment);
            }
            // 没有添加就进行add
            transaction.add(R.id.fl_container, fragmentList.get(index), fragmentList.get(index).getClass().getName());
        } else {
            // 已经添加过的,先隐藏前一个，显示后一个
            transaction.hide(currentFragment).show(fragmentList.get(index));
        }
        // 把要切换到的fragment赋值给currentFragment
        currentFragment = fragmentList.get(index);
        // 提交
        transaction.commit();
    }

    @Override
    public int getLayoutFile() {
        // This shared layout provides ll_tab and fl_container, the ids that set and select use.
        return R.layout.activity_base_fragment;
    }
}
