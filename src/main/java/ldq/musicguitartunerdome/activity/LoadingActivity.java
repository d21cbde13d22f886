/*
 * Decides the launch path. Without a stored consent flag it shows the agreement dialog; on
 * acceptance it saves the flag, runs UmInitConfig and continues. With the flag it goes straight
 * on. showSplash counts the launch, picks the next cached splash ad in rotation, shows it with a
 * 3-second countdown and then opens GuideActivity. Tapping the image opens the ad detail instead,
 * and the skip label cuts the countdown short. timer and ad are set only when an ad is shown, and
 * the click handlers rely on them being null otherwise.
 */
package ldq.musicguitartunerdome.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.base.BaseActivity;
import ldq.musicguitartunerdome.base.UmInitConfig;
import ldq.musicguitartunerdome.base.Url;
import ldq.musicguitartunerdome.bean.AdvertisementResult;
import ldq.musicguitartunerdome.custom.TipPermissionDialog;
import ldq.musicguitartunerdome.util.SPUtils;

/**
 * 启动页：首次询问隐私政策，之后显示 HomeActivity 缓存的开屏广告并倒计时，再进入引导页
 */
public class LoadingActivity extends BaseActivity {
    private ImageView iv_splash;
    private TextView tv_skip;
    private CountDownTimer timer;
    private AdvertisementResult.DataBean ad;

    @Override
    public int getLayoutFile() {
        return R.layout.activity_loading;
    }

    @Override
    public void initSetting() {
    }

    @Override
    public void initView() {
        iv_splash = findViewById(R.id.iv_splash);
        tv_skip = findViewById(R.id.tv_skip);
    }

    @Override
    public void initEvent() {
        iv_splash.setOnClickListener(this);
        tv_skip.setOnClickListener(this);
    }

    @Override
    public void initData() {
        SPUtils sp5 = new SPUtils(this, 5);
        // SPUtils store 5 holds the consent flag; get returns Object, so the cast assumes a
        // Boolean was stored.
        if ((Boolean) sp5.get("IsAgreeReg", false)) {
            showSplash();
            return;
        }
        new TipPermissionDialog().show(this, "用户协议与隐私政策",
                "请阅读并同意《用户协议》与《隐私政策》。我们会在您同意后使用网络、麦克风与存储等服务，为您提供调音与内容服务。", () -> {
                    sp5.put("IsAgreeReg", true);
                    sp5.commit();
                    // Receives the application context.
                    new UmInitConfig().UMinit(getApplicationContext());
                    showSplash();
                });
    }

    /**
     * 轮流显示缓存中的开屏广告(allLast 记录上次的序号)，并记录启动次数 totalCnt；没有广告则直接进入引导页
     */
    private void showSplash() {
        SPUtils sp = new SPUtils(this, 1);
        // The launch count goes up on every call and is committed on either branch below.
        sp.put(Url.TOTAL_TIMES, (int) sp.get(Url.TOTAL_TIMES, 0) + 1);
        String json = (String) sp.get(Url.LOCAL_AD_NAME, "");
        AdvertisementResult result = null;
        try {
            // An empty string gives a null result, and malformed JSON is caught and logged, so
            // both fall through to the no-ad path.
            result = new Gson().fromJson(json, AdvertisementResult.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result == null || result.getData() == null || result.getData().isEmpty()) {
            sp.commit();
            toGuide();
            return;
        }
        // Rotates through the ads. The default -1 gives index 0 the first time; with 3 ads and a
        // last index of 2, (2 + 1) % 3 = 0. The modulo also keeps a stale index in range if the
        // list has shrunk.
        int index = ((int) sp.get(Url.ALL_LAST, -1) + 1) % result.getData().size();
        sp.put(Url.ALL_LAST, index);
        sp.commit();
        ad = result.getData().get(index);
        Glide.with(this).load(ad.getImage()).into(iv_splash);
        tv_skip.setVisibility(View.VISIBLE);
        // Runs 3000 ms in total with a tick every 1000 ms.
        timer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds: 2999 ms shows "跳过 3" and 1 ms shows "跳过 1".
                tv_skip.setText("跳过 " + ((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                toGuide();
            }
        }.start();
    }

    private void toGuide() {
        startActivity(GuideActivity.class);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_splash:
                // Taps do nothing until an ad is shown. A non-null ad means showSplash also
                // started timer, so the cancel below has a timer to act on.
                if (ad == null) return;
                timer.cancel();
                // 详情页不带 flag，关闭时回到引导页
                startActivity(new Intent(this, CommonDetailaActivity.class)
                        .putExtra("id", ad.getId())
                        .putExtra("adUrl", ad.getUrl())
                        .putExtra("thumbnail", ad.getImage()));
                finish();
                break;
            case R.id.tv_skip:
                // 只在开屏广告倒计时时可跳过(同意隐私政策之前不可进入)
                if (timer == null) return;
                timer.cancel();
                toGuide();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onFinish from opening GuideActivity after this screen is gone, for
        // example after a back press.
        if (timer != null) timer.cancel();
        super.onDestroy();
    }
}
