/*
 * Tuner home screen: a random carousel image fills the top, and buttons open sharing, two tuning
 * modes, help and settings. Sharing and the two tuning modes each pass a permission check first;
 * onRequestPermissionsResult resumes the same actions by request code 120 or 121. Each tuning
 * button either opens VideoCloudDialog with an ad chosen by initVideoPath (when Url.isShowAdvert
 * is false) or goes straight to MainActivity. initVideoPath reads a cached ad list from SPUtils,
 * splits it into two groups by pid, and rotates through them using indices and counters stored in
 * the same SPUtils. Network replies arrive off the main thread and reach the views through
 * handler.
 */
package ldq.musicguitartunerdome.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.activity.MainActivity;
import ldq.musicguitartunerdome.activity.RuleActivity;
import ldq.musicguitartunerdome.activity.SettingActivity;
import ldq.musicguitartunerdome.activity.VideoCloudDialog;
import ldq.musicguitartunerdome.base.BaseFragment;
import ldq.musicguitartunerdome.base.Url;
import ldq.musicguitartunerdome.base.okhttp.HttpUtil;
import ldq.musicguitartunerdome.bean.AdvertisementVideoResult;
import ldq.musicguitartunerdome.bean.CarouselsResult;
import ldq.musicguitartunerdome.bean.CommonBean;
import ldq.musicguitartunerdome.bean.SearchResult;
import ldq.musicguitartunerdome.custom.ShareDialog;
import ldq.musicguitartunerdome.custom.TipSettingDialog;
import ldq.musicguitartunerdome.util.PermissonUtils;
import ldq.musicguitartunerdome.util.SPUtils;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 校音
 */
public class TuneUpFragment extends BaseFragment {

    private ImageView iv_share;
    private ImageView button1;
    private ImageView button2;
    private ImageView iv_setting;
    private ImageView iv_help;
    private ImageView iv_top_bg;
    private PermissonUtils pu;

    private int allCnt;               //全部广告位的播放次数
    private int areaCnt;             //区域广告位的播放次数
    private int allLast;             //上一次显示的全部广告位的广告序号
    private int areaLast;           //上一次显示的区域广告位的广告序号
    private int totalCnt;          //总播放次数
    private SPUtils sp;
    /**
     * The next five fields are copied from the chosen ad by initVideoPath and passed as extras to
     * VideoCloudDialog.
     */
    private int id;
    private String video_path;
    private String video_rul;
    private String video_title;
    private int close_time;
    private AdvertisementVideoResult vRresult;
    /**
     * Ads with pid 0 go into allBean and all others into areaBean; dataBean is the ad currently
     * picked from them.
     */
    private List<AdvertisementVideoResult.DataBean> allBean;
    private List<AdvertisementVideoResult.DataBean> areaBean;
    private AdvertisementVideoResult.DataBean dataBean;

    /**
     * Arguments are an empty Bundle; the fragment reads no arguments.
     */
    public static TuneUpFragment newInstance() {
        Bundle args = new Bundle();
        TuneUpFragment fragment = new TuneUpFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutFile() {
        return R.layout.fragment_rune_up;
    }

    @Override
    public void initView() {
        // Must exist before initVideoPath, which reads and writes its stored values.
        sp = new SPUtils(getContext(), 1);
        // Picks the ad when the view is set up, so its fields are ready before any tuning button
        // is pressed.
        initVideoPath();
        iv_share = (ImageView) findViewById(R.id.iv_share);
        button1 = (ImageView) findViewById(R.id.btn1);
        button2 = (ImageView) findViewById(R.id.btn2);
        iv_top_bg = (ImageView) findViewById(R.id.iv_top_bg);
        iv_help = (ImageView) findViewById(R.id.iv_help);
        iv_setting = (ImageView) findViewById(R.id.iv_setting);
    }

    @Override
    public void initEvent() {
        // Created here because onClick and its permission checks depend on it.
        pu = new PermissonUtils();
        iv_share.setOnClickListener(this);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        iv_help.setOnClickListener(this);
        iv_setting.setOnClickListener(this);
    }

    @Override
    public void initData() {
        initPicture();
    }

    final static int USER_GET_RANDOM_PICTURE_SUCCESS = 8;
    /**
     * Receives the results of initPicture's callback, which runs off the main thread; msg.obj
     * carries the error text for Url.ERROR_INFO.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case USER_GET_RANDOM_PICTURE_SUCCESS:
                    updatePicture();
                    break;
                case Url.ERROR_INFO:
                    showToast((String) msg.obj);
                    break;
            }
        }
    };

    private CarouselsResult result;

    private void initPicture() {
        CommonBean commonBean = new CommonBean();
        List<CommonBean.KeyArrBean> key_arr = new ArrayList<>();
        CommonBean.KeyArrBean keyArrBean = new CommonBean.KeyArrBean();
        // Asks the server for carousel entries of type 1, ordered by "index".
        keyArrBean.setKeyword("type = ?");
        keyArrBean.setValue("1");
        key_arr.add(keyArrBean);
        commonBean.setKey_arr(key_arr);
        List arr = new ArrayList();
        arr.add("index");
        commonBean.setOrder_arr(arr);
        Gson gson = new Gson();
        String data = gson.toJson(commonBean);
        Message message = new Message();
        // Both a parse exception and a network failure end as ERROR_INFO with the exception's
        // message, which is shown as a toast.
        HttpUtil.api().asyncJSONPost(context, Url.CAROUSELS_LIST, data, new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                try {
                    result = gson.fromJson(json, CarouselsResult.class);
                    message.what = USER_GET_RANDOM_PICTURE_SUCCESS;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    message.what = Url.ERROR_INFO;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                message.what = Url.ERROR_INFO;
                message.obj = e.getMessage();
                handler.sendMessage(message);
            }
        });
    }

    private void updatePicture() {
        if (result == null) return;
        // Only a reply with error code 0 and message "ok" is used; anything else leaves the top
        // image unchanged.
        if (result.getError_code() != 0 || !"ok".equals(result.getError_msg())) {
            return;
        }
        if (result.getData().size() > 0) {
            // Math.random() is in [0, 1), so the cast gives an index from 0 to size − 1; with 4
            // images, 0.9 gives 3.6, which becomes 3.
            int item = (int) (Math.random() * result.getData().size());
            String s = result.getData().get(item).getImage();
            // "".equals(s) is checked first and is false for null, so both an empty and a null URL
            // are skipped without an exception.
            if ("".equals(s) || s == null) return;
            Picasso.get().load(s).into(iv_top_bg);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_share:
                // When the check returns true, the action runs at once; the codes 120 and 121 used
                // below are the ones onRequestPermissionsResult answers.
                if (pu.checkFilePermission(getActivity())) {
                    toShareDialog();
                }
                break;
            case R.id.btn1:
                if (pu.checkAudioPermission(getActivity(), 120)) {
                    toZDActivity();
                }
                break;
            case R.id.btn2:
                if (pu.checkAudioPermission(getActivity(), 121)) {
                    toJWActivity();
                }
                break;
            case R.id.iv_help:
                // flag 3 is passed to RuleActivity unchanged.
                startActivity(new Intent(context, RuleActivity.class).putExtra("flag", 3));
                break;
            case R.id.iv_setting:
                startActivity(SettingActivity.class);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Runtime permission results exist only from API 23, so earlier versions skip all of this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            switch (requestCode) {
                case PermissonUtils.FILE_CODE:
                    // A denial with no rationale to show opens TipSettingDialog; a denial that
                    // still allows a rationale does nothing; otherwise the original action runs.
                    if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[0])) {
                            new TipSettingDialog().show(getActivity(), requestCode);
                        }
                    } else {
                        toShareDialog();
                    }
                    break;
                case 120:
                    if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[0])) {
                            new TipSettingDialog().show(getActivity(), requestCode);
                        }
                    } else {
                        toZDActivity();
                    }
                    break;
                case 121:
                    if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[0])) {
                            new TipSettingDialog().show(getActivity(), requestCode);
                        }
                    } else {
                        toJWActivity();
                    }
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token clears every pending message, so a late network reply cannot reach
        // updatePicture after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    private void toShareDialog() {
        ShareDialog shareDialog = new ShareDialog(getContext());
        shareDialog.getShareImage(2, 0);
    }

    private void toZDActivity() {
        if (!Url.isShowAdvert) {
            // With no video path yet, the ad choice is tried again, which also advances the stored
            // rotation once more.
            if (TextUtils.isEmpty(video_path) || video_path == "") {
                initVideoPath();
            }
            // The type extra 120 matches this button's permission request code; toJWActivity sends
            // 121.
            startActivity(new Intent(context, VideoCloudDialog.class)
                    .putExtra("video_path", video_path)
                    .putExtra("close_time", close_time)
                    .putExtra("type", 120)
                    .putExtra("url", video_rul)
                    .putExtra("title", video_title)
                    .putExtra("id", id));
        } else {
            // With ads turned off, MainActivity opens directly in mode 0 with reload 1.
            startActivity(new Intent(context, MainActivity.class).putExtra("mode", 0).putExtra("reload", 1));
        }
    }

    private void toJWActivity() {
        if (!Url.isShowAdvert) {
            if (TextUtils.isEmpty(video_path) || video_path == "") {
                initVideoPath();
            }
            startActivity(new Intent(context, VideoCloudDialog.class)
                    .putExtra("video_path", video_path)
                    .putExtra("close_time", close_time)
                    .putExtra("type", 121)
                    .putExtra("url", video_rul)
                    .putExtra("title", video_title)
                    .putExtra("id", id));
        } else {
            jinWu();
        }
    }

    //进入紧五弦的主页面
    private void jinWu() {
        // Builds a fixed seven-string tuning instead of taking one from the server: names C, D, F,
        // G, bB, c, d, with base 8 for strings one to five and 4 for strings six and seven.
        SearchResult.DataBean dataBean = new SearchResult.DataBean();
        SearchResult.DataBean.OneStringBean oneStringBean = new SearchResult.DataBean.OneStringBean();
        SearchResult.DataBean.TwoStringBean twoStringBean = new SearchResult.DataBean.TwoStringBean();
        SearchResult.DataBean.ThreeStringBean threeStringBean = new SearchResult.DataBean.ThreeStringBean();
        SearchResult.DataBean.FourStringBean fourStringBean = new SearchResult.DataBean.FourStringBean();
        SearchResult.DataBean.FiveStringBean fiveStringBean = new SearchResult.DataBean.FiveStringBean();
        SearchResult.DataBean.SixStringBean sixStringBean = new SearchResult.DataBean.SixStringBean();
        SearchResult.DataBean.SevenStringBean sevenStringBean = new SearchResult.DataBean.SevenStringBean();
        oneStringBean.setBase(8);
        twoStringBean.setBase(8);
        threeStringBean.setBase(8);
        fourStringBean.setBase(8);
        fiveStringBean.setBase(8);
        sixStringBean.setBase(4);
        sevenStringBean.setBase(4);
        oneStringBean.setName("C");
        twoStringBean.setName("D");
        threeStringBean.setName("F");
        fourStringBean.setName("G");
        fiveStringBean.setName("bB");
        sixStringBean.setName("c");
        sevenStringBean.setName("d");
        dataBean.setName("紧五弦/降B调");
        dataBean.setTune("调音模式：紧五弦");
        dataBean.setVote("适用于《阳关三叠》《欸乃》《春风》等曲目");
        dataBean.setOneString(oneStringBean);
        dataBean.setTwoString(twoStringBean);
        dataBean.setThreeString(threeStringBean);
        dataBean.setFourString(fourStringBean);
        dataBean.setFiveString(fiveStringBean);
        dataBean.setSixString(sixStringBean);
        dataBean.setSevenString(sevenStringBean);
        // The bean goes in as an Intent extra, which requires SearchResult.DataBean to be
        // Serializable or Parcelable.
        context.startActivity(new Intent(context, MainActivity.class).putExtra("mode", 2).putExtra("DataBean", dataBean));
    }

    private void initVideoPath() {
        // The cached ad list is JSON; an empty value or "{}" means no ads, and the video fields
        // keep their previous values (null and 0 at first).
        String video = (String) sp.get(Url.LOCAL_AD_VIDEO, "");
        if ("{}".equals(video) || "".equals(video)) return;
        vRresult = new Gson().fromJson(video, AdvertisementVideoResult.class);
        allBean = new ArrayList<>();
        areaBean = new ArrayList<>();
        // Both lists are created before this check, so they are non-null even when the cached
        // reply reports an error.
        if (vRresult.getError_code() != 0 || !"ok".equals(vRresult.getError_msg())) return;
        for (int i = 0; i < vRresult.getData().size(); i++) {
            if (vRresult.getData().get(i).getPid() == 0) {
                allBean.add(vRresult.getData().get(i));
            } else areaBean.add(vRresult.getData().get(i));
        }
        // An odd stored total starts with the pid 0 group and falls back to the other group; an
        // even total does the reverse. The total is only read here, never written.
        totalCnt = (int) sp.get(Url.TOTAL_TIMES, 1);
        if (totalCnt % 2 != 0) {
            allLast = (int) sp.get(Url.ALL_LAST_VIDEO, -1);
            // Rotation rule, the same in each branch: a stored index of −1 picks item 0; otherwise
            // the next item is picked, wrapping to 0 at the end. With 3 items and a stored index
            // of 2, 3 is not below 3, so item 0 is chosen and 0 is stored.
            if (allLast < 0) {
                if (allBean.size() > 0) {
                    dataBean = allBean.get(0);
                    allLast += 1;
                }
            } else if (allLast + 1 < allBean.size()) {
                dataBean = allBean.get(allLast + 1);
                allLast += 1;
            } else {
                if (allBean.size() > 0) {
                    dataBean = allBean.get(0);
                    allLast = 0;
                }
            }
            // Counter and index are stored only when this group supplied an ad; otherwise the
            // other group is tried.
            if (dataBean != null) {
                allCnt = (int) sp.get(Url.ALL_TIMES_VIDEO, 1);
                allCnt += 1;
                sp.put(Url.ALL_TIMES_VIDEO, allCnt);
                sp.put(Url.ALL_LAST_VIDEO, allLast);
            } else {
                // In the fallback, the index and counter are stored even if this group is also
                // empty. A stored −1 becomes 0 here even with no items, and the wrap branch then
                // finds nothing.
                areaLast = (int) sp.get(Url.AREA_LAST_VIDEO, -1);
                if (areaLast < 0) {
                    if (areaBean.size() > 0) {
                        dataBean = areaBean.get(0);
                    }
                    areaLast += 1;
                } else if (areaLast + 1 < areaBean.size()) {
                    dataBean = areaBean.get(areaLast + 1);
                    areaLast += 1;
                } else {
                    if (areaBean.size() > 0) {
                        dataBean = areaBean.get(0);
                        areaLast = 0;
                    }
                }
                areaCnt = (int) sp.get(Url.AREA_TIMES_VIDEO, 1);
                areaCnt += 1;
                sp.put(Url.AREA_TIMES_VIDEO, areaCnt);
                sp.put(Url.AREA_LAST_VIDEO, areaLast);
            }
        } else {
            // Mirror of the odd case, starting with the non-zero pid group.
            areaLast = (int) sp.get(Url.AREA_LAST_VIDEO, -1);
            if (areaLast < 0) {
                if (areaBean.size() > 0) {
                    dataBean = areaBean.get(0);
                }
                areaLast += 1;
            } else if (areaLast + 1 < areaBean.size()) {
                dataBean = areaBean.get(areaLast + 1);
                areaLast += 1;
            } else {
                if (areaBean.size() > 0) {
                    dataBean = areaBean.get(0);
                    areaLast = 0;
                }
            }
            // Stores this group's counter and index only when it supplied an ad.
            if (dataBean != null) {
                areaCnt = (int) sp.get(Url.AREA_TIMES_VIDEO, 1);
                areaCnt += 1;
                sp.put(Url.AREA_TIMES_VIDEO, areaCnt);
                sp.put(Url.AREA_LAST_VIDEO, areaLast);
            } else {
                // Fallback to the pid 0 group, with its index and counter stored whether or not it
                // had an item.
                allLast = (int) sp.get(Url.ALL_LAST_VIDEO, -1);
                if (allLast < 0) {
                    if (allBean.size() > 0) {
                        dataBean = allBean.get(0);
                    }
                    allLast += 1;
                } else if (allLast + 1 < allBean.size()) {
                    dataBean = allBean.get(allLast + 1);
                    allLast += 1;
                } else {
                    if (allBean.size() > 0) {
                        dataBean = allBean.get(0);
                        allLast = 0;
                    }
                }
                allCnt = (int) sp.get(Url.ALL_TIMES_VIDEO, 1);
                allCnt += 1;
                sp.put(Url.ALL_TIMES_VIDEO, allCnt);
                sp.put(Url.ALL_LAST_VIDEO, allLast);
            }
        }
        // One commit follows the puts of whichever branch ran.
        sp.commit();
        // Copies the picked ad into the fields that toZDActivity and toJWActivity pass as extras;
        // with nothing picked, they keep their old values.
        if (dataBean != null) {
            id = dataBean.getId();
            video_path = dataBean.getVideoPath();
            video_rul = dataBean.getUrl();
            video_title = dataBean.getTitle();
            close_time = dataBean.getCloseTime();
        }
    }
}
