/*
 * Guides the user through tuning seven strings in seven steps, then runs a timed pitch test that
 * scores how many strings reach their target. Target frequencies come either from a JSON array
 * passed in the intent (func 1 and 2) or are computed from the reference pitch saved in
 * preferences (func 3). Pitch readings arrive through display from the AudioRecorder thread, which
 * is started in onResume and stopped in onPause. display counts in-tolerance readings on the UI
 * thread and marks a string calibrated after ten of them. At step 8 a chain of seven six-second
 * countdowns moves from string to string and adds to cnt; the score is then posted to a service,
 * the returned image is downloaded and a dialog offers it for sharing.
 */
package ldq.musicguitartunerdome.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

import ldq.musicguitartunerdome.base.Url;
import ldq.musicguitartunerdome.DashboardView1;
import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.base.okhttp.HttpUtil;
import ldq.musicguitartunerdome.bean.CeZhunResult;
import ldq.musicguitartunerdome.bean.JsBeanResult;
import ldq.musicguitartunerdome.custom.FlowRadioGroup;
import ldq.musicguitartunerdome.recording.AudioRecorder;
import ldq.musicguitartunerdome.uihelper.UIHelper;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_training_zhun)
public class TrainingZhunActivity extends AutoLayoutActivity implements View.OnClickListener, UIHelper, View.OnTouchListener {
    @ViewInject(R.id.include_1)
    private View include1;
    @ViewInject(R.id.include_2)
    private View include2;

    @ViewInject(R.id.iv_back)
    private ImageView iv_back;

    @ViewInject(R.id.iv_play)
    private ImageView ivPlay;
    @ViewInject(R.id.iv_title)
    private TextView ivTitle;
    @ViewInject(R.id.iv_content)
    private TextView ivContent;

    private ImageView ivNav;
    private ImageView ivLast;
    private ImageView ivNext;
    private ImageView ivBack;
    private TextView tvStep;

    @ViewInject(R.id.tv_cezhun)
    private TextView tvCezhun;

    private DashboardView1 mDashboardView1;
    @ViewInject(R.id.tv_standard_value)
    private TextView standardValueTv;
    @ViewInject(R.id.tv_current_hz)
    private TextView currentHzTv;
    @ViewInject(R.id.tv_is_auto)
    private TextView isAutoTv;
    @ViewInject(R.id.tv_title)
    private TextView titleTv;
    @ViewInject(R.id.tv_tips)
    private TextView tipsTv;
    /**
     * Target frequency in Hz for each of the seven strings, with index 0 for the first string. It
     * is filled once in init and read by display, by timerStart and when building the midpoint
     * table.
     */
    private double[] standardValues;

    /**
     * Read from the intent's "mode" extra in init. Only the value 0 lets display count
     * in-tolerance readings toward calibration; any other value just shows the colour hints.
     */
    private int mode = 0; //0，自动1，手动
    /**
     * Number of in-tolerance readings counted for the string under test. It is reset to 0 by any
     * reading above or below tolerance and after a string is marked calibrated, but not by
     * readings outside the accepted band.
     */
    private int calibrateTimes = 0;

    @ViewInject(R.id.ll_layout_finish)
    private LinearLayout llLayoutFinish;
    @ViewInject(R.id.ll_second)
    private LinearLayout llSecond;

    @ViewInject(R.id.tv_second)
    private TextView tvSecond;


    @ViewInject(R.id.iv_icon1)
    private ImageView ivicon1;
    @ViewInject(R.id.iv_icon2)
    private ImageView ivicon2;
    @ViewInject(R.id.iv_icon3)
    private ImageView ivicon3;
    @ViewInject(R.id.iv_icon4)
    private ImageView ivicon4;
    @ViewInject(R.id.iv_icon5)
    private ImageView ivicon5;
    @ViewInject(R.id.iv_icon6)
    private ImageView ivicon6;
    @ViewInject(R.id.iv_icon7)
    private ImageView ivicon7;

    private LinearLayout llView;

    @ViewInject(R.id.rl_layout_img)
    private RelativeLayout rlLayoutImg;

    private AlertDialog dialog;

    @ViewInject(R.id.tv_one)
    private TextView tv_one;
    @ViewInject(R.id.tv_two)
    private TextView tv_two;
    @ViewInject(R.id.tv_three)
    private TextView tv_three;
    @ViewInject(R.id.tv_four)
    private TextView tv_four;
    @ViewInject(R.id.tv_five)
    private TextView tv_five;
    @ViewInject(R.id.tv_six)
    private TextView tv_six;
    @ViewInject(R.id.tv_seven)
    private TextView tv_seven;
    protected boolean useThemestatusBarColor = false;// 是否使用特殊的标题栏背景颜色
    protected boolean useStatusBarColor = true;// 是否使用状态栏文字和图标为暗色

    @ViewInject(R.id.tv_title_name)
    private TextView tvTitleName;

    private Thread audioThread;
    /**
     * Tolerance in Hz: a reading counts as on target when it differs from the target by strictly
     * less than this, so 110.49 against 110.00 passes and 110.50 does not.
     */
    private static final double ALLOW_DIFF_VALUE = 0.5;
    private CeZhunResult result;


    /**
     * One flag per string, set by display after ten counted readings and never cleared. onFinish
     * adds a point only when the flag of the string under test is set.
     */
    private boolean isCalibrate1;
    private boolean isCalibrate2;
    private boolean isCalibrate3;
    private boolean isCalibrate4;
    private boolean isCalibrate5;
    private boolean isCalibrate6;
    private boolean isCalibrate7;

    private boolean isComplet = false;
    /**
     * Tuning method from the intent extra "func", 1 when absent. With 1 and 2 the targets come
     * from the JSON extra; with 3 they are computed from progress1. It also picks the titles, the
     * pictures and which steps can play a sample.
     */
    private int func = 0;
    private String jsresult;
    private JsBeanResult jsResult;
    /**
     * Entries parsed from the "jsresult" extra. init needs at least seven of them and reads only
     * their rate.
     */
    private ArrayList<JsBeanResult> jsBeanResult = null;

    /**
     * Index into standardValues of the string being tested, set by timerStart. currentNumStr holds
     * its label for the tip text.
     */
    private int currentNum;
    private String currentNumStr;
    private MediaPlayer mediaPlayer;

    /**
     * Labels for steps 1 to 8, read as setpStr[step - 1]. The eighth label names the timed test.
     */
    private String[] setpStr = {"第一步", "第二步", "第三步", "第四步", "第五步", "第六步", "第七步", "测评"};
    /**
     * Current guide step, kept between 1 and 8 by onClick. Step 8 is the test, and display ignores
     * readings at every other step.
     */
    private int step = 1;
    /**
     * Reference pitch in Hz read from the "setting" preferences, 440 when unset. It is used for
     * the dashboard and, for func 3, as the base of every target.
     */
    private int progress1;
    private FlowRadioGroup radioGroup;


    @ViewInject(R.id.radio1)
    private RadioButton radioButton1;
    @ViewInject(R.id.radio2)
    private RadioButton radioButton2;
    @ViewInject(R.id.radio3)
    private RadioButton radioButton3;
    @ViewInject(R.id.radio4)
    private RadioButton radioButton4;
    @ViewInject(R.id.radio5)
    private RadioButton radioButton5;
    @ViewInject(R.id.radio6)
    private RadioButton radioButton6;
    @ViewInject(R.id.radio7)
    private RadioButton radioButton7;
    /**
     * Count of test windows started so far. timerStart raises it before choosing the string, so
     * values 1 to 7 map to currentNum 0 to 6, and onFinish stops the chain once it reaches 7.
     */
    private int chord = 0;

    /**
     * Test score: the number of strings found calibrated when their six-second window ended, from
     * 0 to 7. addShare sends it to the service.
     */
    private int cnt = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.nav_bg_color), true);// true表示是不是亮色
        x.view().inject(this);

        mDashboardView1 = findViewById(R.id.dashboard_view_1);
        mDashboardView1.setmHeaderText("Hz");

        SharedPreferences mSharedPreferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
        progress1 = mSharedPreferences.getInt("progress1", 440);
        mDashboardView1.setStandardSize(progress1);

        AudioRecorder.enableNdk();

        func = getIntent().getIntExtra("func", 1);
        init();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //保持屏幕常亮
        radioGroup = findViewById(R.id.radioGroup_flow);
        iv_back.setOnClickListener(this);

        //注册广播
        IntentFilter filter = new IntentFilter(Url.ACTION);
        // Android 13 and above take an explicit not-exported flag. Older versions accept only
        // senders that hold the package's authlogin permission. Either way, a matching broadcast
        // makes broadcastReceiver close the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, filter, getPackageName() + ".permission.authlogin", null);
        }

        setMyTitle(func);
    }

    /**
     * Sets the screen title and the first step's heading and hint for func 1 to 3. Any other value
     * leaves the layout's text unchanged.
     */
    private void setMyTitle(int func) {
        switch (func) {
            case 1:
                tvTitleName.setText("徽法律泛音调弦");
                ivTitle.setText("紧或慢五弦");
                ivContent.setText("参照标准示范音（五弦散音）");
                break;
            case 2:
                tvTitleName.setText("准法律按音调弦");
                ivTitle.setText("紧或慢五弦");
                ivContent.setText("参照标准示范音（五弦散音）");
                break;
            case 3:
                tvTitleName.setText("十二平均律散音调弦");
                ivTitle.setText("紧或慢一弦");
                ivContent.setText("参照标准示范音（一弦散音）");
                break;

        }
    }

    /**
     * Collects the navigation views, then fills standardValues and the six midpoints. The
     * midpoints depend on all seven targets, so they are computed last.
     */
    public void init() {
        include1 = findViewById(R.id.include_1);
        include2 = findViewById(R.id.include_2);

        ivBack = findViewById(R.id.iv_back);
        ivNav = findViewById(R.id.iv_nav);
        ivLast = findViewById(R.id.iv_last);
        ivNext = findViewById(R.id.iv_next);

        tvStep = findViewById(R.id.tv_step);

        ivPlay.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        ivLast.setOnClickListener(this);
        ivNext.setOnClickListener(this);


        Intent intent = getIntent();
        mode = intent.getIntExtra("mode", 0);
        standardValues = new double[7];

        // For func 1 and 2, each target is the rate of the matching JSON entry rounded half up to
        // two decimals, so a rate of 65.4064 becomes 65.41.
        if (func == 1 || func == 2) {
            jsresult = getIntent().getStringExtra("jsresult");
            parseJson(jsresult);
            standardValues[0] = new BigDecimal(jsBeanResult.get(0).getRate()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            standardValues[1] = new BigDecimal(jsBeanResult.get(1).getRate()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            standardValues[2] = new BigDecimal(jsBeanResult.get(2).getRate()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            standardValues[3] = new BigDecimal(jsBeanResult.get(3).getRate()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            standardValues[4] = new BigDecimal(jsBeanResult.get(4).getRate()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            standardValues[5] = new BigDecimal(jsBeanResult.get(5).getRate()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            standardValues[6] = new BigDecimal(jsBeanResult.get(6).getRate()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

        } else {
            // For any other func, each target is progress1 / 8 times 1.059463 raised to a step
            // count (3, 5, 8, 10, 12, 15 or 17). With the default 440 the base is 55, and the
            // targets come out as 65.41, 73.42, 87.31, 98.00, 110.00, 130.81 and 146.83 Hz.
            standardValues[0] = new BigDecimal((progress1 / 8.0) * Math.pow(1.059463, 3)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            standardValues[1] = new BigDecimal((progress1 / 8.0) * Math.pow(1.059463, 5)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            standardValues[2] = new BigDecimal((progress1 / 8.0) * Math.pow(1.059463, 8)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            standardValues[3] = new BigDecimal((progress1 / 8.0) * Math.pow(1.059463, 10)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            standardValues[4] = new BigDecimal((progress1 / 8.0) * Math.pow(1.059463, 12)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            standardValues[5] = new BigDecimal((progress1 / 8.0) * Math.pow(1.059463, 15)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            standardValues[6] = new BigDecimal((progress1 / 8.0) * Math.pow(1.059463, 17)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        }
        isAutoTv.setText("自动模式");

        // midValues[i] lies halfway between targets i and i + 1, so six values split the seven
        // targets. With the 440 example the first is (65.41 + 73.42) / 2 = 69.415.
        midValues = new double[6];

        for (int i = 0; i < midValues.length; i++) {
            midValues[i] = (standardValues[i] + ((standardValues[i + 1] - standardValues[i]) / 2));
        }
    }

    /**
     * Back finishes the activity. Previous and next move the step by one within 1 to 8 and redraw
     * it through setSetp, and the play button plays a sample for the current step.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_last:
                if (step > 1)
                    setSetp(--step);
                break;
            case R.id.iv_next:
                // Going from 7 to 8 starts the timed test; at 8 the next button does nothing
                // further.
                if (step < 8)
                    setSetp(++step);
                break;
            case R.id.iv_play:
                playAudio();
                break;

        }
    }

    //点击播放按钮
    private void playAudio() {
        // The previous sample is released before a new one is chosen.
        if (mediaPlayer != null)
            mediaPlayer.release();

        switch (step) {
            // Step 1 plays the fifth sample for func 1 and 2 and the first sample for func 3.
            // Steps 2 to 7 play music[step - 1], and only for func 3.
            case 1:
                if (func == 3)
                    mediaPlayer = MediaPlayer.create(this, music[step - 1]);
                else
                    mediaPlayer = MediaPlayer.create(this, music[4]);
                break;
            case 2:
                if (func == 3)
                    mediaPlayer = MediaPlayer.create(this, music[step - 1]);
                break;
            case 3:
                if (func == 3)
                    mediaPlayer = MediaPlayer.create(this, music[step - 1]);
                break;
            case 4:
                if (func == 3)
                    mediaPlayer = MediaPlayer.create(this, music[step - 1]);
                break;
            case 5:
                if (func == 3)
                    mediaPlayer = MediaPlayer.create(this, music[step - 1]);
                break;
            case 6:
                if (func == 3)
                    mediaPlayer = MediaPlayer.create(this, music[step - 1]);
                break;
            case 7:
                if (func == 3)
                    mediaPlayer = MediaPlayer.create(this, music[step - 1]);
                break;
        }
        // MediaPlayer.create returns null when it cannot prepare the resource, and this check
        // covers that case too.
        if (mediaPlayer != null)
            mediaPlayer.start();
    }

    //设置每一步的内容
    private void setSetp(int step) {
        // Redraws the guide for the given step: its label, progress picture, hint image, heading
        // and text, chosen by func. Steps 2 to 7 hide the play button for func 1 and 2, since
        // playAudio has a sample for them only at step 1.
        tvStep.setText(setpStr[step - 1]);
        switch (step) {
            case 1:
                ivNav.setBackgroundResource(R.mipmap.trining_next_top1);
                // There is no step before the first, so the previous button is hidden; steps 2 and
                // 7 show it again.
                ivLast.setVisibility(View.INVISIBLE);
                if (func == 1) {
                    rlLayoutImg.setBackground(getResources().getDrawable(R.mipmap.eryin_hui1));
                    ivTitle.setText("紧或慢五弦");
                    ivContent.setText("参照标准示范音（五弦散音）");
                } else if (func == 2) {
                    rlLayoutImg.setBackground(getResources().getDrawable(R.mipmap.eryin_zhun1));
                    ivTitle.setText("紧或慢五弦");
                    ivContent.setText("参照标准示范音（五弦散音）");
                } else if (func == 3) {
                    rlLayoutImg.setBackground(getResources().getDrawable(R.mipmap.eryin_xin1));
                    ivTitle.setText("紧或慢一弦");
                    ivContent.setText("参照标准示范音（一弦散音）");
                }

                ivPlay.setVisibility(View.VISIBLE);
                break;
            case 2:
                ivNav.setBackgroundResource(R.mipmap.trining_next_top2);
                ivLast.setVisibility(View.VISIBLE);
                ivNext.setVisibility(View.VISIBLE);
                if (func == 1) {
                    rlLayoutImg.setBackground(getResources().getDrawable(R.mipmap.eryin_hui2));
                    ivPlay.setVisibility(View.GONE);
                    ivTitle.setText("紧或慢三弦");
                    ivContent.setText("取三弦六徽泛音，与五弦四徽泛音相合");
                } else if (func == 2) {
                    rlLayoutImg.setBackground(getResources().getDrawable(R.mipmap.eryin_zhun2));
                    ivPlay.setVisibility(View.GONE);
                    ivTitle.setText("紧或慢七弦");
                    ivContent.setText("取五弦十徽按音，与七弦散音相合");
                } else if (func == 3) {
                    rlLayoutImg.setBackground(getResources().getDrawable(R.mipmap.eryin_xin2));
                    ivTitle.setText("紧或慢二弦");
                    ivContent.setText("参照标准示范音（二弦散音）");
                }
                break;
            case 3:
                ivNav.setBackgroundResource(R.mipmap.trining_next_top3);
                if (func == 1) {
                    rlLayoutImg.setBackground(getResources().getDrawable(R.mipmap.eryin_hui3));
                    ivPlay.setVisibility(View.GONE);
                    ivTitle.setText("紧或慢六弦");
                    ivContent.setText("取六弦七徽泛音，与三弦五徽泛音相合");
                } else if (func == 2) {
                    rlLayoutImg.setBackground(getResources().getDrawable(R.mipmap.eryin_zhun3));
                    ivPlay.setVisibility(View.GONE);
                    ivTitle.setText("紧或慢四弦");
                    ivContent.setText("取四弦九徽按音，与七弦散音相合");
                } else if (func == 3) {
                    rlLayoutImg.setBackground(getResources().getDrawable(R.mipmap.eryin_xin3));
                    ivTitle.setText("紧或慢三弦");
                    ivContent.setText("参照标准示范音（三弦散音）");
                }

                break;
            case 4:
                ivNav.setBackgroundResource(R.mipmap.trining_next_top4);
                if (func == 1) {
                    rlLayoutImg.setBackground(getResources().getDrawable(R.mipmap.eryin_hui4));
                    ivPlay.setVisibility(View.GONE);
                    ivTitle.setText("紧或慢七弦");
                    ivContent.setText("取七弦五徽泛音，与五弦四徽泛音相合");
                } else if (func == 2) {
                    rlLayoutImg.setBackground(getResources().getDrawable(R.mipmap.eryin_zhun4));
                    ivPlay.setVisibility(View.GONE);
                    ivTitle.setText("紧或慢六弦");
                    ivContent.setText("取四弦十徽按音，与六弦散音相合");
                } else if (func == 3) {
                    rlLayoutImg.setBackground(getResources().getDrawable(R.mipmap.eryin_xin4));
                    ivTitle.setText("紧或慢四弦");
                    ivContent.setText("参照标准示范音（四弦散音）");
                }
                break;
            case 5:
                ivNav.setBackgroundResource(R.mipmap.trining_next_top5);
                if (func == 1) {
                    rlLayoutImg.setBackground(getResources().getDrawable(R.mipmap.eryin_hui5));
                    ivPlay.setVisibility(View.GONE);
                    ivTitle.setText("紧或慢四弦");
                    ivContent.setText("取四弦四徽泛音，与六弦五徽泛音相合");
                } else if (func == 2) {
                    rlLayoutImg.setBackground(getResources().getDrawable(R.mipmap.eryin_zhun5));
                    ivPlay.setVisibility(View.GONE);
                    ivTitle.setText("紧或慢三弦");
                    ivContent.setText("取三弦九徽按音，与六弦散音相合");
                } else if (func == 3) {
                    rlLayoutImg.setBackground(getResources().getDrawable(R.mipmap.eryin_xin5));
                    ivTitle.setText("紧或慢五弦");
                    ivContent.setText("参照标准示范音（五弦散音）");
                }
                break;
            case 6:
                ivNav.setBackgroundResource(R.mipmap.trining_next_top6);
                if (func == 1) {
                    rlLayoutImg.setBackground(getResources().getDrawable(R.mipmap.eryin_hui6));
                    ivPlay.setVisibility(View.GONE);
                    ivTitle.setText("紧或慢一弦");
                    ivContent.setText("取一弦四徽泛音，与六弦七徽泛音相合");
                } else if (func == 2) {
                    rlLayoutImg.setBackground(getResources().getDrawable(R.mipmap.eryin_zhun6));
                    ivPlay.setVisibility(View.GONE);
                    ivTitle.setText("紧或慢二弦");
                    ivContent.setText("取二弦九徽按音，与五弦散音相合");
                } else if (func == 3) {
                    rlLayoutImg.setBackground(getResources().getDrawable(R.mipmap.eryin_xin6));
                    ivTitle.setText("紧或慢六弦");
                    ivContent.setText("参照标准示范音（六弦散音）");
                }
                break;
            case 7:
                ivNav.setBackgroundResource(R.mipmap.trining_next_top7);
                ivLast.setVisibility(View.VISIBLE);
                ivNext.setVisibility(View.VISIBLE);
                if (func == 1) {
                    rlLayoutImg.setBackground(getResources().getDrawable(R.mipmap.eryin_hui7));
                    ivPlay.setVisibility(View.GONE);
                    ivTitle.setText("紧或慢二弦");
                    ivContent.setText("取二弦四徽泛音，与七弦七徽泛音相合");
                } else if (func == 2) {
                    rlLayoutImg.setBackground(getResources().getDrawable(R.mipmap.eryin_zhun7));
                    ivPlay.setVisibility(View.GONE);
                    ivTitle.setText("紧或慢一弦");
                    ivContent.setText("取一弦九徽按音，与四弦散音相合");
                } else if (func == 3) {
                    rlLayoutImg.setBackground(getResources().getDrawable(R.mipmap.eryin_xin7));
                    ivTitle.setText("紧或慢七弦");
                    ivContent.setText("参照标准示范音（七弦散音）");
                }
                break;
            // Step 8 swaps the guide layout for the test layout and starts the first of seven
            // countdown windows.
            case 8:
                //测评开始
                ivNav.setBackgroundResource(R.mipmap.trining_next_top8);
                include1.setVisibility(View.GONE);
                include2.setVisibility(View.VISIBLE);
                //执行倒计时
                setCountDown();

                break;
        }
    }

    /**
     * Sample sounds for strings one to seven, indexed the same way as currentNum. playAudio reads
     * index 4 for func 1 and 2 at step 1.
     */
    private int[] music = new int[]{R.raw.c1, R.raw.d2, R.raw.f3, R.raw.g4, R.raw.a5, R.raw.c6, R.raw.d7};

    /**
     * Receives each pitch estimate, of which only pitcha is used. The work is posted to the UI
     * thread because it changes views and the calibration state that the timer callbacks also read
     * there.
     */
    @Override
    public void display(String notedata, double freqency, double pitcha, int octave, int cents) {
        Log.d("pitcha", "standardValues[0] - 10:" + (standardValues[0] - 10) + "     pitcha:" + pitcha + "     standardValues[6] + 10:" + (standardValues[6] + 10));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (step == 8) {
                    // Readings more than 10 Hz outside the span of all targets are dropped. With
                    // the 440 targets, only values strictly between 55.41 and 156.83 Hz are shown.
                    if ((standardValues[0] - 10) < pitcha && pitcha < (standardValues[6] + 10)) {
                        // The dashboard gets the signed offset from the target, so 111.00 against
                        // a target of 110.00 gives +1.00.
                        mDashboardView1.setRealTimeValue(pitcha - standardValues[currentNum]);
                        currentHzTv.setText(String.format("%.2f", pitcha) + " Hz");
                        if (Math.abs(pitcha - standardValues[currentNum]) < ALLOW_DIFF_VALUE) {
                            tipsTv.setBackgroundColor(getResources().getColor(R.color.txt_bg_green));
                            tipsTv.setText(currentNumStr + "  标准");
                            // Counting happens only in mode 0. A string already marked calibrated
                            // returns early, so it is not counted again and its icon is not set
                            // again.
                            if (mode == 0) {
                                if (currentNum == 0 && isCalibrate1) {
                                    return;
                                }
                                if (currentNum == 1 && isCalibrate2) {
                                    return;
                                }
                                if (currentNum == 2 && isCalibrate3) {
                                    return;
                                }
                                if (currentNum == 3 && isCalibrate4) {
                                    return;
                                }
                                if (currentNum == 4 && isCalibrate5) {
                                    return;
                                }
                                if (currentNum == 5 && isCalibrate6) {
                                    return;
                                }
                                if (currentNum == 6 && isCalibrate7) {
                                    return;
                                }

                                calibrateTimes++;
                                // 连续10次达标才算校准完成
                                if (calibrateTimes >= 10) {
                                    // After the tenth counted reading, the string under test is
                                    // marked calibrated, its check icon is shown and the counter
                                    // is cleared.
                                    if (currentNum == 0) {
                                        isCalibrate1 = true;
                                        ivicon1.setVisibility(View.VISIBLE);
                                    } else if (currentNum == 1) {
                                        isCalibrate2 = true;
                                        ivicon2.setVisibility(View.VISIBLE);
                                    } else if (currentNum == 2) {
                                        isCalibrate3 = true;
                                        ivicon3.setVisibility(View.VISIBLE);
                                    } else if (currentNum == 3) {
                                        isCalibrate4 = true;
                                        ivicon4.setVisibility(View.VISIBLE);
                                    } else if (currentNum == 4) {
                                        isCalibrate5 = true;
                                        ivicon5.setVisibility(View.VISIBLE);
                                    } else if (currentNum == 5) {
                                        isCalibrate6 = true;
                                        ivicon6.setVisibility(View.VISIBLE);
                                    } else if (currentNum == 6) {
                                        isCalibrate7 = true;
                                        ivicon7.setVisibility(View.VISIBLE);
                                    }
                                    calibrateTimes = 0;

                                }
                            }
                        } else if (pitcha > standardValues[currentNum]) {
                            // A reading above or below tolerance shows a red or yellow hint and
                            // restarts the count. Ten in-tolerance readings must therefore come
                            // with no off-target reading between them.
                            tipsTv.setBackgroundColor(getResources().getColor(R.color.txt_bg_red));
                            tipsTv.setText(currentNumStr + "  偏高");
                            calibrateTimes = 0;

                        } else {
                            tipsTv.setBackgroundColor(getResources().getColor(R.color.txt_bg_yellow));
                            tipsTv.setText(currentNumStr + "  偏低");
                            calibrateTimes = 0;
                        }
                    }
                }
            }
        });

    }


    /**
     * Local copy of the downloaded share image. It is written in the download callback of
     * updateAdavertisement and read on the main thread by showMyDialog after the what = 1 message.
     */
    private File avaterFile = null;

    /**
     * Sends the test score as number = cnt to the practice-image service. A parsed reply is stored
     * in result and passed to checkData through a what = 2 message. A network failure sends
     * Url.ERROR_INFO, which handleMessage acts on only if that value equals 1 or 2.
     */
    private void addShare() {
        // org.json's parser accepts the single quotes, and toString writes the request body back
        // out with double quotes.
        String josn = "{" + "'number': " + cnt + "}";
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(josn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final Gson gson = new Gson();
        final Message message = new Message();
        HttpUtil.api().asyncJSONPost(this, "https://tuner-service.example/api/getpracticeimage", jsonObject.toString(), new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String strJson = response.body().string();
                try {
                    // A parse error is only printed, so no message is sent and no dialog follows.
                    result = gson.fromJson(strJson, CeZhunResult.class);
                    message.what = 2;
                    handler.sendMessage(message);
                } catch (Exception e) {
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

    //分享弹出框
    private void showMyDialog() {
        // 创建Dialog
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
        // Builds and shows the share dialog with the downloaded image. A dialog still open from an
        // earlier call is dismissed first, so only one is on screen.
        View dialogview = getLayoutInflater().inflate(R.layout.dialog_advertising, null);
        RelativeLayout rlLayout = dialogview.findViewById(R.id.rl_layout_dialog);
        ImageView ivBgpic = dialogview.findViewById(R.id.iv_bgpic);
        ImageView ivShare = dialogview.findViewById(R.id.iv_share);
        localBuilder.setView(dialogview);
        localBuilder.setCancelable(true);
        // Memory and disk caches are skipped because the image is written to the same file name
        // every time, and a cached copy would show an older picture.
        if (avaterFile != null) {
            Glide.with(this).load(avaterFile).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(ivBgpic);
        }
        if (dialog != null) {
            dialog.dismiss();
        }

        dialog = localBuilder.create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Touches outside the dialog do not close it; tapping the dialog's own layout or the share
        // button does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        rlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog.cancel();
                }
            }

        });
        // Closes the dialog, then shares the image file to WEIXIN_CIRCLE with empty text. Nothing
        // is shared when no image has been downloaded.
        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog.cancel();
                }
                if (avaterFile != null) {
                    UMImage image = new UMImage(TrainingZhunActivity.this, avaterFile);
                    new ShareAction(TrainingZhunActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .withText("")
                            .withMedia(image)
                            .share();

                }


            }
        });
    }


    // 处理网络请求的结果
    Handler handler = new Handler() {
        // Runs on the main thread, which created the activity, so the network callbacks hand their
        // results here instead of touching views. Code 1 shows the share dialog once the image is
        // saved, and code 2 checks the service reply; other codes are ignored.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showMyDialog();
                    break;
                case 2:
                    checkData();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Midpoints between neighbouring targets, built in init and used by autoSelect.
     */
    private double[] midValues;

    /**
     * Returns the index of the target nearest to input by counting how many midpoints lie below
     * it: the six midpoints and the input are sorted together, and the input's position is the
     * answer. With the 440 midpoints 69.415, 80.365 and so on, 70 sorts into position 1, the
     * second string. An input equal to a midpoint goes to the lower index because the first match
     * wins.
     */
    private int autoSelect(double input) {
        double tmp[] = new double[7];
        System.arraycopy(midValues, 0, tmp, 0, midValues.length);
        tmp[6] = input;
        Arrays.sort(tmp);
        int index = 0;
        for (int i = 0; i < tmp.length; i++) {
            if (input == tmp[i]) {
                index = i;
                break;
            }
        }
        return index;
    }


    /**
     * Stops listening whenever the screen leaves the foreground. onResume starts a new recorder
     * thread, so each pause and resume pair runs one thread.
     */
    @Override
    protected void onPause() {
        endHook();
        super.onPause();
    }

    @Override
    protected void onResume() {
        startHook();
        super.onResume();
    }

    /**
     * Calls AudioRecorder.deinit, then waits in join for the thread from launchPitcha to end. An
     * interrupt is printed and ignored; any other exception ends the process with status -1.
     */
    private void endHook() {
        AudioRecorder.deinit();
        try {
            audioThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(-1);
        }
    }

    /**
     * Initialises AudioRecorder with this activity, which implements UIHelper's display, before
     * launchPitcha starts the loop thread.
     */
    private void startHook() {
        AudioRecorder.init(this, this);
        launchPitcha();
    }

    /**
     * Creates a new thread each time, because a finished Thread cannot be started again. The field
     * keeps the thread so endHook can join it.
     */
    private void launchPitcha() {
        audioThread = new Thread(new Runnable() {
            public void run() {
                // Priority 0 is Android's default thread priority.
                android.os.Process.setThreadPriority(0);
                AudioRecorder.run();
            }
        });
        audioThread.start();
    }

    /**
     * The empty switch does nothing, and returning false leaves the event to the view's own
     * handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {

        }
        return false;
    }

    /**
     * Releases the sample player and the dialog and drops handler messages already queued, so
     * those results do not act on a finished activity. It then unregisters the receiver from
     * onCreate and stops the test timer and the share API.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mediaPlayer != null)
            mediaPlayer.release();

        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
        }
        //清除handler
        handler.removeCallbacksAndMessages(null);

        //注销广播
        unregisterReceiver(broadcastReceiver);

        timerCancel();
        //释放分享资源
        UMShareAPI.get(this).release();
    }

    /**
     * Any broadcast matching Url.ACTION closes this screen.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TrainingZhunActivity.this.finish();
        }
    };


    /**
     * Acts on the service reply stored by addShare. Error code 0 with the message "ok" and a
     * non-empty image URL starts the download; any other code or message closes an open dialog and
     * shows the service's message in a toast.
     */
    private void checkData() {
        if (result != null) {
            if (result.getError_code() == 0 && "ok".equals(result.getError_msg())) {
                if (!"".equals(result.getData().getImg()))
                    updateAdavertisement(result.getData().getImg());
            } else {
                if (dialog != null)
                    dialog.dismiss();
                Toast.makeText(this, result.getError_msg(), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Downloads the share image and re-encodes it as a JPEG at quality 100 into share.jpg_ under
     * the external-storage cache folder. It then posts what = 1 so showMyDialog runs on the main
     * thread.
     */
    private void updateAdavertisement(String imgUrl) {
        final String dir = Environment.getExternalStorageDirectory() + Url.LOCAL_CACHE_SHARE;
        final Message msg = new Message();
        HttpUtil.api().asyncGet(imgUrl, null, new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream bis = response.body().byteStream();
                Bitmap bitmap = BitmapFactory.decodeStream(bis);
                bis.close();
                File file = new File(dir);
                // If the folder is missing and cannot be created, the method returns and no dialog
                // appears.
                if (!file.exists()) {
                    if (!file.mkdirs()) {
                        return;
                    }
                }
                try {
                    avaterFile = new File(dir + "/share.jpg_");
                    avaterFile.createNewFile();
                    FileOutputStream bos = new FileOutputStream(avaterFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

                    bos.flush();
                    bos.close();

                    // The file is flushed and closed before the message is sent, so showMyDialog
                    // reads a finished file.
                    msg.what = 1;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("strJson", String.valueOf(e));
                msg.what = Url.ERROR_INFO;
                msg.obj = e.getMessage();
                handler.sendMessage(msg);
            }
        });
    }

    //测评倒计时
    private CountDownTimer timer = new CountDownTimer(6000, 1000) {
        // Each test window lasts six seconds, with a tick every second. onTick shows the whole
        // seconds left (2400 ms left shows 2) and skips 0, so the last digit shown stays until the
        // window ends.
        @Override
        public void onTick(long l) {
            long min = l / 1000;

            if (min > 0)
                tvSecond.setText(String.valueOf(min));
        }

        // At the end of a window, the string under test scores one point if it has been marked
        // calibrated by then. Only the flag matching currentNum is checked, so each string adds at
        // most one point per window.
        @Override
        public void onFinish() {
            if (isCalibrate1 && currentNum == 0) {
                cnt++;
            }
            if (isCalibrate2 && currentNum == 1) {
                cnt++;
            }
            if (isCalibrate3 && currentNum == 2) {
                cnt++;
            }
            if (isCalibrate4 && currentNum == 3) {
                cnt++;
            }
            if (isCalibrate5 && currentNum == 4) {
                cnt++;
            }
            if (isCalibrate6 && currentNum == 5) {
                cnt++;
            }
            if (isCalibrate7 && currentNum == 6) {
                cnt++;
            }

            // Windows 1 to 6 chain into the next string. After the seventh, the score is sent and
            // the finish layout replaces the countdown.
            if (chord < 7) {
                timerStart();
            } else {
                addShare();
                llLayoutFinish.setVisibility(View.VISIBLE);
                llSecond.setVisibility(View.GONE);
            }

        }
    };

    /**
     * Starts the chain of test windows through timerStart, which picks the string from chord.
     */
    private void setCountDown() {
        timerStart();
    }

    /**
     * onDestroy calls this so that no window finishes after the activity is gone.
     */
    public void timerCancel() {
        timer.cancel();
    }

    /**
     * Advances chord, checks the matching radio button and points currentNum and currentNumStr at
     * that string. It then resets the dashboard and the frequency text, shows the new target and
     * restarts the shared timer.
     */
    public void timerStart() {
        chord++;
        switch (chord) {
            case 1:
                radioButton1.setChecked(true);
                currentNum = 0;
                currentNumStr = "一弦";
                break;
            case 2:
                radioButton2.setChecked(true);
                currentNum = 1;
                currentNumStr = "二弦";
                break;
            case 3:
                radioButton3.setChecked(true);
                currentNum = 2;
                currentNumStr = "三弦";
                break;
            case 4:
                radioButton4.setChecked(true);
                currentNum = 3;
                currentNumStr = "四弦";
                break;
            case 5:
                radioButton5.setChecked(true);
                currentNum = 4;
                currentNumStr = "五弦";
                break;
            case 6:
                radioButton6.setChecked(true);
                currentNum = 5;
                currentNumStr = "六弦";
                break;
            case 7:
                radioButton7.setChecked(true);
                currentNum = 6;
                currentNumStr = "七弦";
                break;
        }
        // Sets the dashboard's standard size to 0, replacing the progress1 value set in onCreate.
        mDashboardView1.setStandardSize(0);
        currentHzTv.setText("0.00 Hz");
        // Shows the target as the double prints, for example "65.41 Hz", or "110.0 Hz" for 110.00.
        standardValueTv.setText(standardValues[currentNum] + " Hz");
        tvCezhun.setText(String.valueOf(chord));
        timer.start();

    }

    /**
     * Parses a JSON array into JsBeanResult objects in array order. The input must be an array,
     * and jsResult is left holding the last element.
     */
    private void parseJson(String json) {
        JsonParser parser = new JsonParser();

        JsonArray jsonArray = parser.parse(json).getAsJsonArray();
        Gson gson = new Gson();

        jsBeanResult = new ArrayList<>();
        for (JsonElement jsonElement : jsonArray) {
            jsResult = gson.fromJson(jsonElement, JsBeanResult.class);
            jsBeanResult.add(jsResult);

        }
    }
}
