/*
 * Shows a video ad, then moves on to the tuner screen. The ad comes from intent extras, or, when
 * the path is empty or id is 0, from a JSON POST whose reply is parsed on the OkHttp thread and
 * passed to the handler, which fills the same fields and calls playVideo. playVideo starts
 * playback and a countdown of close_time seconds, and only then wires the buttons. The countdown
 * is cancelled in onPause and rebuilt in onResume from the seconds left. Closing, or skipping as a
 * VIP user, leads to MainActivity; tapping the video opens its url in CommonDetailaActivity.
 */
package ldq.musicguitartunerdome.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tencent.liteav.demo.play.SuperPlayerModel;
import com.tencent.liteav.demo.play.SuperPlayerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.base.Url;
import ldq.musicguitartunerdome.base.okhttp.HttpUtil;
import ldq.musicguitartunerdome.bean.AdvertisementBean;
import ldq.musicguitartunerdome.bean.AdvertisementVideoResult;
import ldq.musicguitartunerdome.bean.SearchResult;
import ldq.musicguitartunerdome.util.SPUtils;

import okhttp3.Call;
import okhttp3.Response;

public class VideoCloudDialog extends Activity implements View.OnClickListener{

    private SuperPlayerView videoView;
    private LinearLayout llCountLayout;
    private TextView cntDown;
    private ImageView jumpBtn;
    private ImageView ivCloseBtn;
    private RelativeLayout rlLayout;
    private CountDownTimer timer;
    /**
     * Seconds left before the close button appears; onTick decrements it every second so onResume
     * restarts from what remains, e.g. pausing after two ticks of a 5-second countdown gives a
     * 3-second timer.
     */
    private int close_time = 0;
    private String videoPath;
    /**
     * Zero means no ad was passed in; updateVideoAd replaces it with the fetched ad's id.
     */
    private int id = 0;
    private String videoTitle;
    private String videoUrl;
    /**
     * Written on the OkHttp callback thread and read on the main thread after the handler receives
     * what 1.
     */
    private AdvertisementVideoResult vRresult;
    /**
     * Alternates on every click: a click seen while it is false runs its action and sets it true,
     * and the next click only sets it back to false.
     */
    private boolean enableClick = false;
    /**
     * 120 sends the user to MainActivity in mode 0 with reload, and any other value goes through
     * jinWu.
     */
    private int type ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_video_cloud);
        // Portrait is requested on every release except API 26 (O).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setBrightness();
        Intent intent = getIntent();
        id = intent.getIntExtra("id",0);
        videoPath = intent.getStringExtra("video_path");
        videoUrl = intent.getStringExtra("url");
        videoTitle = intent.getStringExtra("title");
        close_time = intent.getIntExtra("close_time",0);
        type = intent.getIntExtra("type",0);
        videoView = findViewById(R.id.video_view);
        llCountLayout = findViewById(R.id.ll_count_layout);
        cntDown = findViewById(R.id.tv_cnt_down);
        jumpBtn = findViewById(R.id.iv_jump_btn);
        ivCloseBtn = findViewById(R.id.iv_close_btn);
        rlLayout = findViewById(R.id.rl_video_top);
        // id defaults to 0 when the extra is absent, and then, as for an empty or missing path, the
        // ad is fetched from the server instead.
        if (!TextUtils.isEmpty(videoPath) && id !=0){
            playVideo();
        }else {
            getVideoAdInfo();
        }

    }

    /**
     * Listeners are attached only here, so the buttons do nothing while a fetched ad is still
     * loading.
     */
    private void playVideo(){
        SuperPlayerModel playerModel = new SuperPlayerModel();
        playerModel.url = videoPath;
        videoView.playWithModel(playerModel, true);
        downTime();
        jumpBtn.setOnClickListener(this);
        rlLayout.setOnClickListener(this);
        ivCloseBtn.setOnClickListener(this);
    }


    /**
     * Any running timer is cancelled first because playVideo and onResume can both start one. With
     * close_time 5 the timer runs 5000 ms with a tick each second, and once the shown seconds
     * reach 1 or less the countdown and skip button give way to the close button. onFinish is
     * empty, and a timer of 0 ms calls only onFinish, so close_time 0 never reveals the close
     * button.
     */
    private void downTime() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new CountDownTimer(close_time*1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                close_time --;
                cntDown.setText(String.valueOf(millisUntilFinished / 1000));
                if (millisUntilFinished / 1000 <= 1) {
                    ivCloseBtn.setVisibility(View.VISIBLE);
                    llCountLayout.setVisibility(View.GONE);
                    jumpBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFinish() {
            }
        };
        timer.start();
    }

    @Override
    public void onClick(View v) {
        if (enableClick) {
            enableClick = false;
        } else {
            enableClick = true;
            switch (v.getId()) {
                // Close sets Url.isShowAdvert and stops the player before leaving for the tuner.
                case R.id.iv_close_btn:
                    Url.isShowAdvert=true;
                    videoView.resetPlayer();
                    goToTuner();
                    break;
                case R.id.iv_jump_btn:
                    // Skipping is free only for VIP users; others go to the membership page, and
                    // this screen closes without reaching the tuner.
                    if (isVip()){
                        goToTuner();
                        if (v.getId() == R.id.iv_jump_btn) {
                            Url.isShowAdvert=true;
                        }
                    }else {
                        startActivity(new Intent(VideoCloudDialog.this, CommonDetailaActivity.class)
                                .putExtra("flag", 22)
                                .putExtra("url", "https://app.example/page/vip-page")
                                .putExtra("title","会员办理"));
                        finish();
                    }
                    break;
                // Opens the ad's own url and title with action 1, taken from the extras or from
                // the fetched ad.
                case R.id.rl_video_top:
                    startActivity(new Intent(VideoCloudDialog.this, CommonDetailaActivity.class)
                            .putExtra("flag", 22)
                            .putExtra("action", 1)
                            .putExtra("url", videoUrl)
                            .putExtra("title", videoTitle));
                    finish();
                    break;
            }
        }
    }
    /**
     * 0 is passed as the default for vip_state, and any state other than 1 counts as not VIP.
     */
    public Boolean isVip(){
        SPUtils sp=new SPUtils(this, 0);
        int state=(int) sp.get("vip_state", 0);
        if(state==1){
            return true;
        }else{
            return false;
        }
    }
    /**
     * Both paths finish this activity after starting MainActivity, so the ad screen does not stay
     * on the back stack.
     */
    private void goToTuner (){
        if (type==120){
            startActivity(new Intent(VideoCloudDialog.this, MainActivity.class).putExtra("mode",0).putExtra("reload",1));
        }else {
            jinWu();
        }
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // close_time is left as it is, so onResume can resume the countdown from the remaining
        // seconds.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        videoView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.onResume();
        downTime();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.resetPlayer();
        videoView.release();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only finishes, without reaching the tuner or setting Url.isShowAdvert; other keys
        // return false and are not passed to super.onKeyDown.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            finish();
            return true;
        }
        return false;
    }

    /**
     * Builds a seven-string preset, each string with a name and a base value (8 for the first
     * five, 4 for the last two), plus name, tune and note texts. It passes the preset to
     * MainActivity in mode 2 as the DataBean extra, which requires DataBean to be Serializable or
     * Parcelable.
     */
    private void jinWu(){
        SearchResult.DataBean dataBean = new SearchResult.DataBean();
        SearchResult.DataBean.OneStringBean one = new SearchResult.DataBean.OneStringBean();
        SearchResult.DataBean.TwoStringBean two = new SearchResult.DataBean.TwoStringBean();
        SearchResult.DataBean.ThreeStringBean three = new SearchResult.DataBean.ThreeStringBean();
        SearchResult.DataBean.FourStringBean four = new SearchResult.DataBean.FourStringBean();
        SearchResult.DataBean.FiveStringBean five = new SearchResult.DataBean.FiveStringBean();
        SearchResult.DataBean.SixStringBean six = new SearchResult.DataBean.SixStringBean();
        SearchResult.DataBean.SevenStringBean seven = new SearchResult.DataBean.SevenStringBean();
        one.setBase(8);
        two.setBase(8);
        three.setBase(8);
        four.setBase(8);
        five.setBase(8);
        six.setBase(4);
        seven.setBase(4);
        one.setName("C");
        two.setName("D");
        three.setName("F");
        four.setName("G");
        five.setName("bB");
        six.setName("c");
        seven.setName("d");
        dataBean.setName("紧五弦/降B调");
        dataBean.setTune("调音模式：紧五弦");
        dataBean.setVote("适用于《阳关三叠》《欸乃》《春风》等曲目");
        dataBean.setOneString(one);
        dataBean.setTwoString(two);
        dataBean.setThreeString(three);
        dataBean.setFourString(four);
        dataBean.setFiveString(five);
        dataBean.setSixString(six);
        dataBean.setSevenString(seven);
        startActivity(new Intent(VideoCloudDialog.this,MainActivity.class).putExtra("mode",2).putExtra("DataBean",dataBean));
    }

    /**
     * 将当前窗口的亮度设为系统亮度
     *
     */
    private void setBrightness() {
        try {
            int systemBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            Window mWindow = getWindow();
            WindowManager.LayoutParams mLayoutParams = mWindow.getAttributes();
            // 一开始亮度没有调节过，采取默认亮度
            if (systemBrightness == -1) {
                mLayoutParams.screenBrightness = -1;
            } else {
                // 其它情况根据系统的亮度调节
                systemBrightness = systemBrightness > 0 ? systemBrightness : 1;
                // Because 0 was raised to 1 above, the window value is never 0; e.g. a system
                // value of 128 gives 128/255 ≈ 0.50.
                mLayoutParams.screenBrightness = systemBrightness / 255f;
            }
            mWindow.setAttributes(mLayoutParams);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the first page of up to 10 ads sorted descending, filtered by enable = 1, the
     * province name, area_type = 1 and type = 4. The second and third conditions carry the or
     * flag, and how they combine is left to the server.
     */
    private void getVideoAdInfo(){
        AdvertisementBean caBean = new AdvertisementBean();
        caBean.setPage(1);
        caBean.setRow(10);
        caBean.setSort("desc");
        List<AdvertisementBean.KeyArrBean> keyArr = new ArrayList<>();
        AdvertisementBean.KeyArrBean arrBean = new AdvertisementBean.KeyArrBean();
        AdvertisementBean.KeyArrBean arrBean2 = new AdvertisementBean.KeyArrBean();
        AdvertisementBean.KeyArrBean arrBean3 = new AdvertisementBean.KeyArrBean();
        AdvertisementBean.KeyArrBean arrBean4 = new AdvertisementBean.KeyArrBean();
        arrBean.setKeyword(" enable = ?");
        arrBean.setValue("1");
        keyArr.add(arrBean);
        arrBean2.setKeyword(" pname = ?");
        if (HomeActivity.area != null && !"".equals(HomeActivity.area)) {
            // The 省 and 市 suffixes are stripped so only the bare name is sent, e.g. "广东省" becomes
            // "广东"; an unknown area sends an empty value.
            String cName = HomeActivity.area.replace("省", "");
            cName = cName.replace("市", "");
            arrBean2.setValue(cName);
        }else {
            arrBean2.setValue("");
        }
        arrBean2.setOr(true);
        arrBean3.setKeyword(" area_type = ?");
        arrBean3.setValue("1");
        arrBean3.setOr(true);
        arrBean4.setKeyword(" type = ?");
        arrBean4.setValue("4");
        keyArr.add(arrBean2);
        keyArr.add(arrBean3);
        keyArr.add(arrBean4);
        caBean.setKey_arr(keyArr);
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .create();
        String mData = gson.toJson(caBean);

        // One Message serves both callbacks, since OkHttp calls only one of onResponse and
        // onFailure per call.
        final Message message = new Message();
        HttpUtil.api().asyncJSONPost(this, "https://app.example/api/list/advertisings", mData, new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A reply that fails to parse is only logged and no message is sent, so no ad
                // plays.
                String result = response.body().string();

                try {

                    vRresult = gson.fromJson(result, AdvertisementVideoResult.class);
                    message.what = 1;
                    handler.sendMessage(message);
                }catch (Exception e){
                    e.printStackTrace();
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

    /**
     * Created while the activity is being built on the main thread, so handleMessage runs there
     * and may touch views.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only what 1 is handled, and only while the screen is alive. A failure (what 3) is
            // ignored and the ad never starts.
            if (msg.what == 1 && !isDestroyed()){
                updateVideoAd();
            }
        }
    };

    private void updateVideoAd(){
        // Needs error_code 0, error_msg "ok" and at least one ad; only the first entry of data is used.
        if (vRresult !=null && vRresult.getError_code()==0 && "ok".equals(vRresult.getError_msg()) && !vRresult.getData().isEmpty()){
            // Overwriting these fields makes later clicks use the fetched ad's url and title and
            // makes the countdown use its close time.
            id = vRresult.getData().get(0).getId();
            videoPath = vRresult.getData().get(0).getVideoPath();
            videoUrl = vRresult.getData().get(0).getUrl();
            videoTitle = vRresult.getData().get(0).getTitle();
            close_time = vRresult.getData().get(0).getCloseTime();
            playVideo();
        }
    }

}
