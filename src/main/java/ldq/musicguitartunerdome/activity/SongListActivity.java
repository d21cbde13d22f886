/*
 * Hosts two tabs in a ViewPager, each a QuDiaoFragment told apart by the "flag" argument 1 or 2,
 * with titles from the parallel titles list. The share icon opens ShareDialog only after
 * checkFilePermission returns true or a later FILE_CODE permission result reports a grant, and the
 * search text opens SearchActivity. A denied request whose prompt the system will no longer show
 * leads to TipSettingDialog instead.
 */
package ldq.musicguitartunerdome.activity;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;

import java.util.ArrayList;
import java.util.List;

import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.base.BaseActivity;
import ldq.musicguitartunerdome.custom.ShareDialog;
import ldq.musicguitartunerdome.custom.TipSettingDialog;
import ldq.musicguitartunerdome.fragment.QuDiaoFragment;
import ldq.musicguitartunerdome.util.PermissonUtils;

public class SongListActivity extends BaseActivity {

    private ImageView iv_back,iv_share;
    private TextView et_search;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private List<String> titles;
    private List<Fragment> data;
    private MyAdapter adapter;

    @Override
    public void initSetting() {
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.nav_bg_color), true);
    }

    @Override
    public void initView() {
        iv_back = findViewById(R.id.iv_back);
        iv_share = findViewById(R.id.iv_share);
        et_search = findViewById(R.id.et_search);
        tabLayout = findViewById(R.id.tb_id);
        viewPager = findViewById(R.id.vp_id);
    }

    @Override
    public int getLayoutFile() {
        return R.layout.activity_song_list;
    }

    @Override
    public void initEvent() {
        iv_back.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        et_search.setOnClickListener(this);

    }

    @Override
    public void initData() {
        titles = new ArrayList<>();
        titles.add("曲目");
        titles.add("调式");

        // Both tabs use the same fragment class; only the "flag" value in each Bundle makes them
        // differ.
        QuDiaoFragment fragment1 = new QuDiaoFragment();
        QuDiaoFragment fragment2 = new QuDiaoFragment();

        Bundle bundle1 = new Bundle();
        Bundle bundle2 = new Bundle();
        bundle1.putInt("flag",1);
        bundle2.putInt("flag",2);
        fragment1.setArguments(bundle1);
        fragment2.setArguments(bundle2);

        data = new ArrayList<>();
        data.add(fragment1);
        data.add(fragment2);

        // The adapter is set before setupWithViewPager, so the tabs take their labels from
        // getPageTitle.
        adapter = new MyAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_share:

                // When this returns false nothing opens here; the dialog can only open later
                // through onRequestPermissionsResult.
                if(new PermissonUtils().checkFilePermission(this))
                {
                    toShareDialog();
                }

                break;
            case R.id.et_search:
                startActivity(SearchActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)//版本大于6.0，动态授权
        {
            switch (requestCode)
            {
                case PermissonUtils.FILE_CODE://请求权限的返回码
                    // Only the first result is checked, since a single permission is read from
                    // permissions[0].
                    if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {//返回码请求成功

                        toShareDialog();
                    }
                    else
                    {
                        //用户点击拒绝
                        boolean judge= ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
                        if(!judge)
                        {//判断用户是否点击不再提醒
                            TipSettingDialog setting =new TipSettingDialog();
                            setting.show(this, requestCode);//提示设置对话框
                        }

                    }
                    break;
            }

        }

    }

    private void toShareDialog() {

        new ShareDialog(this).getShareImage(3,0);//分享页面
    }

    /**
     * Positions index data and titles in parallel, so both lists must keep the same length and
     * order.
     */
    class MyAdapter extends FragmentPagerAdapter{

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return data.get(position);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
