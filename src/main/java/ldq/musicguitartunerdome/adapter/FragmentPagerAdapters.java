/*
 * Serves a fixed list of fragments to a ViewPager by position. The list is held by reference, so
 * the page count follows whatever the caller's list contains.
 */
package ldq.musicguitartunerdome.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 首页ViewPager的Fragment适配器
 */
public class FragmentPagerAdapters extends FragmentPagerAdapter {
    private List<Fragment> list;

    public FragmentPagerAdapters(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
