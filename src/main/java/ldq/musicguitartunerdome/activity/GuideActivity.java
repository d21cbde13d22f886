/*
 * Shows the guide pages on the first launch and sends later launches straight to HomeActivity.
 * initSetting colours the status bar and initialises Umeng statistics. initData reads the
 * "isGuide" flag through SPUtils. On the first run it clears the files under the local cache
 * directory, gives the six guide images and HomeActivity to GuidePage, seeds the preferences and
 * commits the flag.
 */
package ldq.musicguitartunerdome.activity;

import android.os.Environment;
import android.view.View;

import com.githang.statusbar.StatusBarCompat;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.util.Arrays;

import ldq.musicguitartunerdome.base.Url;
import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.base.BaseActivity;
import ldq.musicguitartunerdome.util.SPUtils;
import ldq.musicguitartunerdome.widget.GuidePage;

public class GuideActivity extends BaseActivity {

    Integer images[] = {R.mipmap.guide1, R.mipmap.guide2, R.mipmap.guide3, R.mipmap.guide4, R.mipmap.guide5, R.mipmap.guide6};

    private GuidePage guide;

    @Override
    public void initSetting() {
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.nav_bg_color), true);

        /* 友盟统计初始化 */
        UMConfigure.init(this,"YOUR_UMENG_APP_KEY", "Umeng",UMConfigure.DEVICE_TYPE_PHONE,"YOUR_UMENG_PUSH_SECRET");
    }

    @Override
    public void initView() {
        guide = findViewById(R.id.guide);
    }

    @Override
    public void initData() {
        SPUtils spUtils = new SPUtils(this, 1);
        // Later launches skip the guide and finish this screen, so it is not left on the back
        // stack.
        if ((Boolean) spUtils.get("isGuide", false)) {
            startActivity(HomeActivity.class);
            finish();
        } else {
            delAllFile(Environment.getExternalStorageDirectory() + Url.LOCAL_CACHE);
            guide.set(Arrays.asList(images), HomeActivity.class);
            // Resets the stored ad data to an empty JSON object and the launch count to 1; commit
            // writes all three values together with the flag.
            spUtils.put(Url.LOCAL_AD_NAME, "{}");
            spUtils.put(Url.TOTAL_TIMES, 1);
            spUtils.put("isGuide", true);
            spUtils.commit();
        }
    }

    // 删除指定文件夹下所有文件
    public void delAllFile(String path) {
        // Deletes files recursively but keeps every directory, including path itself; a missing
        // path, a plain file or an empty directory returns at once.
        File file = new File(path);
        if (!file.exists()) { return; }
        if (!file.isDirectory()) { return; }
        String[] tempList = file.list();
        File temp = null;
        if (tempList == null || tempList.length == 0) { return; }
        for (int i = 0; i < tempList.length; i++) {
            // Adds a separator only when path doesn't already end with one.
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                delAllFile(path + "/" + tempList[i]);// 删除子文件夹里面的文件
            }
        }
    }

    @Override
    public int getLayoutFile() {
        return R.layout.activity_guide;
    }

    @Override
    public void initEvent() {

    }

    @Override
    public void onClick(View v) {

    }
}
