/*
 * Runs a seven-string tuner screen. init builds seven target frequencies and the six midpoints
 * between them from the launch mode and a saved base frequency (440 Hz by default). onResume
 * starts AudioRecorder on a background thread, and display, the UIHelper method, takes each pitch
 * value. On the UI thread it picks the string automatically or keeps the one chosen by hand, shows
 * the deviation with a low, in-tune or high label, and in modes 0 and 2 counts in-tune readings
 * until each string is marked calibrated. Once all seven are marked, a login prompt or a
 * once-a-day reward request follows; replies come back through handler and may open a dialog
 * showing a randomly chosen advertisement.
 */
package ldq.musicguitartunerdome.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import ldq.musicguitartunerdome.base.Url;
import ldq.musicguitartunerdome.DashboardView1;
import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.base.okhttp.HttpUtil;
import ldq.musicguitartunerdome.bean.ActionBean;
import ldq.musicguitartunerdome.bean.AdvertisementBean;
import ldq.musicguitartunerdome.bean.AdvertisementResult;
import ldq.musicguitartunerdome.bean.SearchResult;
import ldq.musicguitartunerdome.bean.TypeBean;
import ldq.musicguitartunerdome.bean.UserResult;
import ldq.musicguitartunerdome.custom.FlowRadioGroup;
import ldq.musicguitartunerdome.recording.AudioRecorder;
import ldq.musicguitartunerdome.uihelper.UIHelper;
import ldq.musicguitartunerdome.util.SPUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_main)
public class MainActivity extends AutoLayoutActivity implements View.OnClickListener, UIHelper, View.OnTouchListener {

    /**
     * Tolerance in Hz around the target: 65.80 against 65.41 differs by 0.39 and counts as in
     * tune, while 65.95 differs by 0.54 and shows as high.
     */
    private static final double ALLOW_DIFF_VALUE = 0.5;//允许的误差值
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.reload)
    private ImageView reload;
    @ViewInject(R.id.ll_auto)
    private LinearLayout isAutoLayout;
    @ViewInject(R.id.radio_auto)
    private RadioButton autoRadioButton;
    @ViewInject(R.id.tv_is_auto)
    private TextView isAutoTv;
    @ViewInject(R.id.tv_standard_value)
    private TextView standardValueTv;
    @ViewInject(R.id.tv_current_hz)
    private TextView currentHzTv;
    @ViewInject(R.id.tv_tips)
    private TextView tipsTv;
    @ViewInject(R.id.tv_title_header)
    private TextView titleTv;
    @ViewInject(R.id.tv_document)
    private TextView documentTv;
    @ViewInject(R.id.tv_document2)
    private TextView documentTv2;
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
     * Found by id rather than injected; in auto mode its checked-change listener is how a checked
     * button becomes currentNum.
     */
    private FlowRadioGroup radioGroup;

    private boolean isAuto;
    /**
     * Seven targets in Hz, indexes 0 to 6 for strings one to seven, rounded to two decimals;
     * filled by init and read by display and the group listener.
     */
    private double[] standardValues;
    /**
     * Six boundaries used by autoSelect, for example 69.415 Hz between 65.41 and 73.42 at the 440
     * base.
     */
    private double[] midValues;//数值区间
    private DashboardView1 mDashboardView1;
    /**
     * Index into standardValues of the string being tuned; set by the group listener and by
     * onTouch.
     */
    private int currentNum;
    /**
     * Label put in front of the tips text; always set together with currentNum.
     */
    private String currentNumStr;
    private Thread audioThread;
    /**
     * Read from the launch intent in init; mode 1 takes its targets from the passed DataBean and
     * skips calibration counting in display.
     */
    private int mode = 0;// 0标准调音 1按曲目调 2定弦调音

    /**
     * Set once a string collects ten counted in-tune readings; display then returns early for that
     * string, and only the reload button clears these flags.
     */
    private boolean isCalibrate1;// 一弦是否校准完成
    private boolean isCalibrate2;// 二弦是否校准完成
    private boolean isCalibrate3;// 三弦是否校准完成
    private boolean isCalibrate4;// 四弦是否校准完成
    private boolean isCalibrate5;// 五弦是否校准完成
    private boolean isCalibrate6;// 六弦是否校准完成
    private boolean isCalibrate7;// 七弦是否校准完成

    private MediaPlayer mediaPlayer;// 播放器
    /**
     * Shared by all strings: raised per counted in-tune reading, and reset to 0 on any high or low
     * reading, on a string touch and after a string is marked.
     */
    private int calibrateTimes = 0;// 校准次数
    /**
     * In manual mode an in-tune reading counts only once this is true, set by the player's
     * completion listener or directly in onTouch when no tone plays.
     */
    private boolean isComplet = false;// 是不是播放完成

    private AlertDialog dialog;
    private SPUtils sp;
    /**
     * Keeps the reward request from repeating within one calibration round; set by showMyDialog
     * and cleared by reload.
     */
    private boolean isShowDialog = false;// 是否提示了弹框
    private SimpleDateFormat simpleDateFormat;
    /**
     * Captured once in onCreate, so "today" in the reward date check is the day this screen was
     * opened.
     */
    private Date date;
    /**
     * Written on the OkHttp callback thread and read on the main thread only after handler
     * receives message 1.
     */
    private AdvertisementResult aResult;// 广告返回结果
    /**
     * Written on the callback thread and read by checkData after handler receives message 2; null
     * until a reply has been parsed.
     */
    private UserResult result;//上传结果
    private boolean hasAdver = false;// 是否包含广告
    private boolean isShowAdaver = false;// 是否显示广告
    /**
     * Index of the advertisement picked by updateAdaver; used for the dialog image, its
     * click-through and the view report.
     */
    private int num;
    /**
     * Count returned by the reward reply and shown in the logged-in dialog.
     */
    private int successTimes = 1;
    /**
     * Once true, finishing all seven strings no longer starts the reward flow for the life of this
     * activity.
     */
    private boolean isReload = false;// 是否重新测量校准
    private int progress1;// 基频值

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.nav_bg_color), true);
        x.view().inject(this);
        mDashboardView1 = findViewById(R.id.dashboard_view_1);
        mDashboardView1.setmHeaderText("Hz");
        SharedPreferences preferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Must be read before init, which derives every target from it.
        progress1 = preferences.getInt("progress1", 440);//基频值
        mDashboardView1.setStandardSize(progress1);// 设置标准值
        AudioRecorder.enableNdk();
        init();// 获取模式、标准值
        // A date-only pattern, so the reward check compares calendar days and ignores the time of
        // day.
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");// 提示框签到框内容
        date = new Date(System.currentTimeMillis());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 设置屏幕常亮
        radioGroup = findViewById(R.id.radioGroup_flow);
        // Maps the checked button to currentNum and its label, then resets the readouts to the new
        // string's target with a low label until the next reading arrives. An unknown id falls
        // back to string one.
        radioGroup.setOnCheckedChangeListener(new FlowRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(FlowRadioGroup flowRadioGroup, int i) {
                switch (i) {
                    case R.id.radio1:
                        currentNum = 0;
                        currentNumStr = "一弦";
                        break;
                    case R.id.radio2:
                        currentNum = 1;
                        currentNumStr = "二弦";
                        break;
                    case R.id.radio3:
                        currentNum = 2;
                        currentNumStr = "三弦";
                        break;
                    case R.id.radio4:
                        currentNum = 3;
                        currentNumStr = "四弦";
                        break;
                    case R.id.radio5:
                        currentNum = 4;
                        currentNumStr = "五弦";
                        break;
                    case R.id.radio6:
                        currentNum = 5;
                        currentNumStr = "六弦";
                        break;
                    case R.id.radio7:
                        currentNum = 6;
                        currentNumStr = "七弦";
                        break;
                    default:
                        currentNum = 0;
                        currentNumStr = "一弦";
                        break;
                }
                mDashboardView1.setStandardSize(0);// 重置
                standardValueTv.setText(standardValues[currentNum] + " Hz");//设置标准值
                currentHzTv.setText("0.00 Hz");// 设置当前值
                tipsTv.setBackgroundColor(getResources().getColor(R.color.txt_bg_yellow));// 设置状态
                tipsTv.setText(currentNumStr + "  偏低");
            }
        });
        // 触摸监听
        radioButton1.setOnTouchListener(this);
        radioButton2.setOnTouchListener(this);
        radioButton3.setOnTouchListener(this);
        radioButton4.setOnTouchListener(this);
        radioButton5.setOnTouchListener(this);
        radioButton6.setOnTouchListener(this);
        radioButton7.setOnTouchListener(this);

        // Starts in automatic mode with no string checked; currentNum keeps its default 0 until a
        // button is checked.
        setAuto(true);// 设置默认值
        radioGroup.clearCheck();// 清除选中状态
        // The auto indicator cannot be clicked itself; taps go to the surrounding layout, whose
        // onClick toggles the mode.
        autoRadioButton.setClickable(false);
        isAutoLayout.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        reload.setOnClickListener(this);
        // Sends one usage count per screen open; addIntegral sends another each time it runs.
        operationCnt();
        // The reply reaches handler as message 1; until then hasAdver stays false.
        getAdvertisement();// 获取广告信息
        // 注册广播
        IntentFilter intentFilter = new IntentFilter(Url.ACTION_LOGIN);
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps do
        // not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    /**
     * Needs the injected views and progress1 already set. Each target is progress1 divided by a
     * base, times 1.059463 (about one equal-tempered semitone) raised to a step count, rounded
     * half-up to two decimals.
     */
    public void init() {
        mode = getIntent().getIntExtra("mode", 0);// 获取模式
        standardValues = new double[7];
        switch (mode) {
            case 0:
                // The reload button is offered only in mode 0 and only when the caller passed
                // reload = 1.
                if (1 == getIntent().getIntExtra("reload", 0)) {// 重新校准
                    reload.setVisibility(View.VISIBLE);
                }
                titleTv.setText("正调");
                // At the default 440: 440 / 8 = 55, and 55 × 1.059463^3 ≈ 65.406, which rounds to
                // 65.41. The later steps give 73.42, 87.31, 98.00, 110.00, 130.81 and 146.83.
                standardValues[0] = new BigDecimal((progress1 / 8.0) * Math.pow(1.059463, 3)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();// 一弦 C
                standardValues[1] = new BigDecimal((progress1 / 8.0) * Math.pow(1.059463, 5)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();// 二弦 D
                standardValues[2] = new BigDecimal((progress1 / 8.0) * Math.pow(1.059463, 8)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();// 三弦 F
                standardValues[3] = new BigDecimal((progress1 / 8.0) * Math.pow(1.059463, 10)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();// 四弦 G
                standardValues[4] = new BigDecimal((progress1 / 8.0) * Math.pow(1.059463, 12)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();// 五弦 A
                standardValues[5] = new BigDecimal((progress1 / 8.0) * Math.pow(1.059463, 15)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();// 六弦 C
                standardValues[6] = new BigDecimal((progress1 / 8.0) * Math.pow(1.059463, 17)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();// 七弦 D
                Log.d("正调", "0:" + standardValues[0]);
                Log.d("正调", "1:" + standardValues[1]);
                Log.d("正调", "2:" + standardValues[2]);
                Log.d("正调", "3:" + standardValues[3]);
                Log.d("正调", "4:" + standardValues[4]);
                Log.d("正调", "5:" + standardValues[5]);
                Log.d("正调", "6:" + standardValues[6]);
                documentTv.setText(getResources().getString(R.string.tips_standard));// 提示
                documentTv2.setText(getResources().getString(R.string.tips_standard2));
                break;
            case 1:
                // Modes 1 and 2 need the caller to pass a DataBean extra; mode 1 takes per-string
                // base divisors, step counts and labels from it.
                SearchResult.DataBean dataBean = (SearchResult.DataBean) getIntent().getSerializableExtra("DataBean");
                titleTv.setText(dataBean.getName());
                // The two hint texts are replaced only when both name and vote are present;
                // otherwise the layout's own text stays.
                if (dataBean.getName() != null && dataBean.getVote() != null) {
                    documentTv.setText(dataBean.getTune());// 提示
                    documentTv2.setText(dataBean.getVote());// 提示
                }
                // Casting progress1 to double keeps the division from truncating. A base of 8 with
                // power 3 gives 65.41, the same as mode 0's first string.
                standardValues[0] = new BigDecimal(((double) progress1 / dataBean.getOneString().getBase()) * Math.pow(1.059463, dataBean.getOneString().getPower())).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();// 一弦
                standardValues[1] = new BigDecimal(((double) progress1 / dataBean.getTwoString().getBase()) * Math.pow(1.059463, dataBean.getTwoString().getPower())).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();// 二弦
                standardValues[2] = new BigDecimal(((double) progress1 / dataBean.getThreeString().getBase()) * Math.pow(1.059463, dataBean.getThreeString().getPower())).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();// 三弦
                standardValues[3] = new BigDecimal(((double) progress1 / dataBean.getFourString().getBase()) * Math.pow(1.059463, dataBean.getFourString().getPower())).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();// 四弦
                standardValues[4] = new BigDecimal(((double) progress1 / dataBean.getFiveString().getBase()) * Math.pow(1.059463, dataBean.getFiveString().getPower())).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();// 五弦
                standardValues[5] = new BigDecimal(((double) progress1 / dataBean.getSixString().getBase()) * Math.pow(1.059463, dataBean.getSixString().getPower())).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();// 六弦
                standardValues[6] = new BigDecimal(((double) progress1 / dataBean.getSevenString().getBase()) * Math.pow(1.059463, dataBean.getSevenString().getPower())).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();// 七弦
                Log.d("按曲目定弦", "0:" + standardValues[0]);
                Log.d("按曲目定弦", "1:" + standardValues[1]);
                Log.d("按曲目定弦", "2:" + standardValues[2]);
                Log.d("按曲目定弦", "3:" + standardValues[3]);
                Log.d("按曲目定弦", "4:" + standardValues[4]);
                Log.d("按曲目定弦", "5:" + standardValues[5]);
                Log.d("按曲目定弦", "6:" + standardValues[6]);
                tv_one.setText(dataBean.getOneString().getName());// 一弦  名字
                tv_two.setText(dataBean.getTwoString().getName());// 二弦  名字
                tv_three.setText(dataBean.getThreeString().getName());// 三弦  名字
                tv_four.setText(dataBean.getFourString().getName());// 四弦  名字
                tv_five.setText(dataBean.getFiveString().getName());// 五弦  名字
                tv_six.setText(dataBean.getSixString().getName());// 六弦  名字
                tv_seven.setText(dataBean.getSevenString().getName());// 七弦  名字
                break;
            case 2:
                // Labels and hints come from the DataBean as in mode 1, but the frequencies ignore
                // its per-string values and use fixed steps.
                dataBean = (SearchResult.DataBean) getIntent().getSerializableExtra("DataBean");
                titleTv.setText(dataBean.getName());
                if (dataBean.getName() != null && dataBean.getVote() != null) {
                    documentTv.setText(dataBean.getTune());// 提示
                    documentTv2.setText(dataBean.getVote());// 提示
                }
                standardValues[0] = new BigDecimal((progress1 / 8.0) * Math.pow(1.059463, 3)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();// 一弦 C
                standardValues[1] = new BigDecimal((progress1 / 8.0) * Math.pow(1.059463, 5)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();// 二弦 D
                standardValues[2] = new BigDecimal((progress1 / 8.0) * Math.pow(1.059463, 8)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();// 三弦 F
                standardValues[3] = new BigDecimal((progress1 / 8.0) * Math.pow(1.059463, 10)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();// 四弦 G
                // The only step that differs from mode 0 is this one, 13 instead of 12: 55 ×
                // 1.059463^13 ≈ 116.54.
                standardValues[4] = new BigDecimal((progress1 / 8.0) * Math.pow(1.059463, 13)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();// 五弦 降B
                standardValues[5] = new BigDecimal((progress1 / 8.0) * Math.pow(1.059463, 15)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();// 六弦 C
                standardValues[6] = new BigDecimal((progress1 / 8.0) * Math.pow(1.059463, 17)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();// 七弦 D

                tv_one.setText(dataBean.getOneString().getName());// 一弦  名字
                tv_two.setText(dataBean.getTwoString().getName());// 二弦  名字
                tv_three.setText(dataBean.getThreeString().getName());// 三弦  名字
                tv_four.setText(dataBean.getFourString().getName());// 四弦  名字
                tv_five.setText(dataBean.getFiveString().getName());// 五弦  名字
                tv_six.setText(dataBean.getSixString().getName());// 六弦  名字
                tv_seven.setText(dataBean.getSevenString().getName());// 七弦  名字
                break;
        }

        // 求数值区间
        int length = standardValues.length;
        // Each boundary halves the gap to the next target: (65.41 + 73.42) / 2 = 69.415 at the 440
        // base. autoSelect relies on there being one fewer boundary than targets.
        midValues = new double[length - 1];
        for (int i = 0; i < length - 1; i++) {
            midValues[i] = standardValues[i] + ((standardValues[i + 1] - standardValues[i]) / 2);
        }
    }

    // 设置值
    @Override
    public void display(final String notedata, double freqency, final double pitcha, int octave, int cents) {
        // The view work below is posted with runOnUiThread, so this may be called from the
        // recording thread.
        Log.d("pitcha", "standardValues[0] - 10:" + (standardValues[0] - 10) + "     pitcha:" + pitcha + "     standardValues[6] + 10:" + (standardValues[6] + 10));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Readings more than 10 Hz outside the outer targets are dropped without touching
                // any state. At 440 the accepted band is strictly between 55.41 and 156.83 Hz.
                if ((standardValues[0] - 10) < pitcha && pitcha < (standardValues[6] + 10)) {// 限制可用频率
                    // In manual mode the string stays as the user chose it. In auto mode, checking
                    // a button relies on the group listener to update currentNum before the
                    // deviation below is computed.
                    if (isAuto) {// 判断是否自适应
                        // Pitches between the lower edge and the first target go to string one,
                        // and those above the last target to string seven; anything between is
                        // placed by its boundaries.
                        if (pitcha < standardValues[0]) {// 小于最小值
                            radioButton1.setChecked(true);// 选择一弦
                        } else if (pitcha > standardValues[6]) {// 大于最大值
                            radioButton7.setChecked(true);// 选择七弦
                        } else {
                            switch (autoSelect(pitcha)) {// 求值
                                case 0:
                                    radioButton1.setChecked(true);// 选择一弦
                                    break;
                                case 1:
                                    radioButton2.setChecked(true);// 选择二弦
                                    break;
                                case 2:
                                    radioButton3.setChecked(true);// 选择三弦
                                    break;
                                case 3:
                                    radioButton4.setChecked(true);// 选择四弦
                                    break;
                                case 4:
                                    radioButton5.setChecked(true);// 选择五弦
                                    break;
                                case 5:
                                    radioButton6.setChecked(true);// 选择六弦
                                    break;
                                case 6:
                                    radioButton7.setChecked(true);// 选择七弦
                                    break;
                            }
                        }
                    }
                    // 设置当前值为偏差值
                    mDashboardView1.setRealTimeValue(pitcha - standardValues[currentNum]);
                    // Two decimals, so a reading of 65.4062 shows as 65.41 Hz.
                    currentHzTv.setText(String.format("%.2f", pitcha) + " Hz");// 设置当前值
                    // The gap must be strictly under 0.5 Hz; a gap of exactly 0.5 goes to the high
                    // or low branch.
                    if (Math.abs(pitcha - standardValues[currentNum]) < ALLOW_DIFF_VALUE) {
                        tipsTv.setBackgroundColor(getResources().getColor(R.color.txt_bg_green));
                        tipsTv.setText(currentNumStr + "  标准");
                        /**
                         * 账号是否登录？
                         * 账号登录过并且在当前天是否签到？
                         * 是否提示了签到框？
                         * 是当前天，不弹窗
                         */
                        if (mode == 0 || mode == 2) {// 校准状态
                            // A marked string is skipped entirely, so once all strings are marked,
                            // every further in-tune reading returns here and the completion check
                            // below does not repeat.
                            if (currentNum == 0 && isCalibrate1) {// 校准过就不再校准
                                return;
                            } else if (currentNum == 1 && isCalibrate2) {
                                return;
                            } else if (currentNum == 2 && isCalibrate3) {
                                return;
                            } else if (currentNum == 3 && isCalibrate4) {
                                return;
                            } else if (currentNum == 4 && isCalibrate5) {
                                return;
                            } else if (currentNum == 5 && isCalibrate6) {
                                return;
                            } else if (currentNum == 6 && isCalibrate7) {
                                return;
                            }
                            // Auto mode counts every in-tune reading; manual mode counts only
                            // after the reference tone has finished or when none was played.
                            if ((!isAuto && isComplet) || isAuto) {
                                calibrateTimes++;
                                // Ten counted in-tune readings with no high or low reading between
                                // them mark the current string. Readings outside the accepted band
                                // never reach here and do not reset the count.
                                if (calibrateTimes >= 10) {// 校准完成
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
                                // Checked on every counted reading, but it passes only on the
                                // reading that sets the last of the seven flags.
                                if (!isReload) {// 是否重新测量
                                    if (isCalibrate1 && isCalibrate2 && isCalibrate3 && isCalibrate4 && isCalibrate5 && isCalibrate6 && isCalibrate7) {// 完成校准
                                        // Assigned here and used by showMyDialog to store
                                        // success_date, so that method depends on this line having
                                        // run first.
                                        sp = new SPUtils(MainActivity.this, 2);
                                        // A logged-out user gets the login prompt at once, and no
                                        // request is sent.
                                        if (!isLogin()) {// 账号未登录
                                            showMyDialog(false);// 显示对话框
                                        } else {
                                            if (!isShowDialog) {// 判断是否弹窗显示过
                                                // A stored date equal to today means the reward was
                                                // already requested today, and nothing happens.
                                                String dateStr = (String) sp.get("success_date", "");
                                                if ("".equals(dateStr)) {// 第一次
                                                    addIntegral();// 上传
                                                } else {
                                                    try {
                                                        Date pastDate = simpleDateFormat.parse(dateStr);
                                                        // Formatting and then parsing drops the time part,
                                                        // so both values are midnight of their day and match
                                                        // only on the same date.
                                                        Date nowDate = simpleDateFormat.parse(simpleDateFormat.format(date));
                                                        if (pastDate.getTime() != nowDate.getTime()) {// 不是今天
                                                            addIntegral();// 上传
                                                        }
                                                    } catch (ParseException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {// 设置音过高或者过低
                        // Above the target shows high, otherwise low. Either case resets the
                        // count, so counted in-tune readings must come in an unbroken run.
                        if (pitcha > standardValues[currentNum]) {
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
     * Posts a type-2 action for the logged-in user. A parsed reply sends message 2, and checkData
     * then decides whether to show the dialog. Parse errors are only logged and send no message.
     * Each call also sends another usage count.
     */
    private void addIntegral() {
        JSONObject jsonobject = null;
        try {
            // org.json reads single-quoted text leniently; toString then writes standard JSON.
            jsonobject = new JSONObject("{'type': 2}");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Gson gson = new Gson();
        // One fresh Message per request, sent by whichever callback fires.
        Message message = new Message();
        HttpUtil.api().asyncJSONPost(this, "https://tuner.service.example/user/useraction", jsonobject.toString(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                message.what = Url.ERROR_INFO;
                message.obj = e.getMessage();
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body on OkHttp's thread; nothing here touches views,
                // which is left to handler.
                String jsonStr = response.body().string();
                try {
                    result = gson.fromJson(jsonStr, UserResult.class);
                    message.what = 2;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        operationCnt();
    }

    /**
     * Treats any stored token as logged in; without one the empty default comes back and reads as
     * logged out.
     */
    public Boolean isLogin() {
        String token = (String) new SPUtils(this, 0).get("token", "");
        return !"".equals(token);
    }

    /**
     * flag true shows the logged-in layout with successTimes; false shows the login prompt with a
     * placeholder count. Any earlier dialog is dismissed first, so only one stays open.
     */
    private void showMyDialog(boolean flag) {

        isShowDialog = true;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_reward_view, null);
        RelativeLayout rl_top = layout.findViewById(R.id.rl_top);
        TextView tv_times = layout.findViewById(R.id.tv_times);
        ImageView iv_login_btn = layout.findViewById(R.id.iv_login_btn);
        ImageView iv_close = layout.findViewById(R.id.iv_close);
        ImageView iv_adver = layout.findViewById(R.id.iv_adver);

        if (flag) {// 已经登录
            iv_login_btn.setVisibility(View.GONE);
            rl_top.setBackground(getResources().getDrawable(R.mipmap.dialog_reward_login));
            // success_times is a format string whose placeholder takes the count as text, for
            // example "3" after a reply reporting three.
            tv_times.setText(String.format(getResources().getString(R.string.success_times), String.valueOf(successTimes)));
        } else {// 没有登录
            rl_top.setBackground(getResources().getDrawable(R.mipmap.dialog_reward));
            tv_times.setText(String.format(getResources().getString(R.string.success_times), "xxx"));
        }

        if (hasAdver) {// 有广告
            Picasso.get()
                    .load(aResult.getData().get(num).getImage())
                    .placeholder(R.mipmap.activity_default_pic)
                    .error(R.mipmap.activity_default_pic)
                    .into(iv_adver);
            iv_adver.setOnClickListener(v -> {
                startActivity(new Intent(MainActivity.this, CommonDetailaActivity.class)
                        .putExtra("flag", 5)
                        .putExtra("id", aResult.getData().get(num).getId())
                        .putExtra("adUrl", aResult.getData().get(num).getUrl())
                        .putExtra("thumbnail", aResult.getData().get(num).getImage()));
            });
            // The view report is sent on each dialog until appaction gets a reply, which sets
            // isShowAdaver.
            if (!isShowAdaver) {
                appaction(aResult.getData().get(num).getId());// 上报广告
            }
        }

        alertDialog.setView(layout);
        alertDialog.setCancelable(true);
        if (dialog != null) dialog.dismiss();
        dialog = alertDialog.create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Being cancelable, the dialog still closes on back, but taps outside it do nothing.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        iv_login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the login screen only when no token is stored; the receiver registered in
                // onCreate listens for Url.ACTION_LOGIN.
                if (!isLogin()) {
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                }
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog.cancel();
                }
            }
        });

        // Storing today's date here, even for the logged-out prompt, is what keeps the request
        // from being sent again the same day.
        sp.put("success_date", simpleDateFormat.format(date));
        sp.commit();
    }

    @Override
    protected void onPause() {
        // Recording stops whenever the screen leaves the foreground. onResume starts a new thread
        // each time, so these two calls must stay paired.
        endHook();
        super.onPause();
    }

    @Override
    protected void onResume() {
        startHook();
        super.onResume();
    }

    // 选择最接近的值
    private int autoSelect(double pitcha) {
        // Copies the six boundaries, appends the pitch, sorts, and returns the pitch's position,
        // which equals the number of boundaries below it. At 440, 80.00 Hz sorts after 69.415 but
        // before 80.365, so the result is 1, string two. A pitch exactly on a boundary is found at
        // the lower position.
        double[] temp = new double[7];
        System.arraycopy(midValues, 0, temp, 0, midValues.length);
        temp[6] = pitcha;
        Arrays.sort(temp);
        for (int i = 0; i < temp.length; i++) {
            if (pitcha == temp[i]) {
                return i;
            }
        }
        return 0;
    }

    private void endHook() {
        // deinit is called before join, and join blocks the main thread until AudioRecorder.run
        // returns. An InterruptedException is only logged, while any other exception during the
        // join ends the process with status -1.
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

    private void startHook() {
        // The activity is passed twice, since it is both the Context and the UIHelper whose
        // display shows readings.
        AudioRecorder.init(this, this);
        launchPitcha();
    }

    private void launchPitcha() {
        audioThread = new Thread(new Runnable() {
            public void run() {
                // The thread lives as long as AudioRecorder.run keeps running; endHook waits for
                // it to end.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
                AudioRecorder.run();
            }
        });
        audioThread.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                setStatus();
                break;
            case R.id.ll_auto:
                // The check is cleared before switching. In auto mode no string stays highlighted
                // until the next reading picks one; in manual mode string one is checked at once.
                radioGroup.clearCheck();
                if (autoRadioButton.isChecked()) {
                    setAuto(false);
                    radioButton1.setChecked(true);
                } else
                    setAuto(true);
                break;
            case R.id.reload:
                // Clears the marks for a new pass. isReload stays true, so this pass and any later
                // one skip the reward flow; calibrateTimes is left as it was.
                isReload = true;
                isShowDialog = false;
                isComplet = false;
                isShowAdaver = false;
                isCalibrate1 = false;
                isCalibrate2 = false;
                isCalibrate3 = false;
                isCalibrate4 = false;
                isCalibrate5 = false;
                isCalibrate6 = false;
                isCalibrate7 = false;
                ivicon1.setVisibility(View.INVISIBLE);
                ivicon2.setVisibility(View.INVISIBLE);
                ivicon3.setVisibility(View.INVISIBLE);
                ivicon4.setVisibility(View.INVISIBLE);
                ivicon5.setVisibility(View.INVISIBLE);
                ivicon6.setVisibility(View.INVISIBLE);
                ivicon7.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Every mode change goes through here, keeping the label, isAuto and the indicator in step,
     * because onClick reads the indicator to choose the next mode.
     */
    private void setAuto(boolean flag) {
        if (flag) {
            isAutoTv.setText("自动");
        } else {
            isAutoTv.setText("手动");
        }
        isAuto = flag;
        autoRadioButton.setChecked(flag);
    }

    /**
     * 释放资源
     */
    @Override
    protected void onDestroy() {
        // Releases the player, closes the dialog and drops queued handler messages, so network
        // replies that arrive later are not handled.
        super.onDestroy();
        if (mediaPlayer != null)
            mediaPlayer.release();
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
        }
        handler.removeCallbacksAndMessages(null);// 清除消息
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
            // 收到广播时已注销
        }
    }

    /**
     * 播放参考音
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the finger-up is handled. Returning false lets the button still process the touch
        // and become checked, which also runs the group listener.
        if (MotionEvent.ACTION_UP == event.getAction()) {
            // Touching any string switches to manual mode, since the user has picked that string.
            setAuto(false);// 改为手动调音
            if (null != mediaPlayer)
                mediaPlayer.release();
            // Manual calibration waits for this tone to finish again; with no tone to play (mode 1
            // or a base other than 440) it need not wait.
            isComplet = mode == 1 || progress1 != 440;// 播放没有完成
            // Restarts the count, so no in-tune reading heard before the touch carries over to the
            // chosen string.
            calibrateTimes = 0;// 校准次数为0
            switch (v.getId()) {
                case R.id.radio1:
                    currentNum = 0;
                    currentNumStr = "一弦";
                    if (mode != 1) {// 不是按曲目定弦
                        // The bundled reference recordings are used only at the 440 Hz base and
                        // outside mode 1. Otherwise the released player stays referenced and the
                        // mode and progress1 checks below keep it from being started.
                        if (progress1 == 440) {// 是正常调音值
                            if (null != mediaPlayer)
                                mediaPlayer.release();
                            mediaPlayer = MediaPlayer.create(this, R.raw.normal_tone1c);
                        }
                    }
                    break;
                case R.id.radio2:
                    currentNum = 1;
                    currentNumStr = "二弦";
                    if (mode != 1) {// 不是按曲目定弦
                        if (progress1 == 440) {// 是正常调音值
                            if (null != mediaPlayer)
                                mediaPlayer.release();
                            mediaPlayer = MediaPlayer.create(this, R.raw.normal_tone2d);
                        }
                    }
                    break;
                case R.id.radio3:
                    currentNum = 2;
                    currentNumStr = "三弦";
                    if (mode != 1) {// 不是按曲目定弦
                        if (progress1 == 440) {// 是正常调音值
                            if (null != mediaPlayer)
                                mediaPlayer.release();
                            mediaPlayer = MediaPlayer.create(this, R.raw.normal_tone3f);
                        }
                    }
                    break;
                case R.id.radio4:
                    currentNum = 3;
                    currentNumStr = "四弦";
                    if (mode != 1) {// 不是按曲目定弦
                        if (progress1 == 440) {// 是正常调音值
                            if (null != mediaPlayer)
                                mediaPlayer.release();
                            mediaPlayer = MediaPlayer.create(this, R.raw.normal_tone4g);
                        }
                    }
                    break;
                case R.id.radio5:
                    currentNum = 4;
                    currentNumStr = "五弦";
                    if (mode != 1) {// 不是按曲目定弦
                        if (progress1 == 440) {// 是正常调音值
                            if (null != mediaPlayer)
                                mediaPlayer.release();
                            // In mode 2 the fifth string sits a semitone higher, so it gets its
                            // own recording.
                            if (mode == 2) {// 定弦调音
                                mediaPlayer = MediaPlayer.create(this, R.raw.tight_tone5b);
                            } else {
                                mediaPlayer = MediaPlayer.create(this, R.raw.normal_tone5a);
                            }
                        }
                    }
                    break;
                case R.id.radio6:
                    currentNum = 5;
                    currentNumStr = "六弦";
                    if (mode != 1) {// 不是按曲目定弦
                        if (progress1 == 440) {// 是正常调音值
                            if (null != mediaPlayer)
                                mediaPlayer.release();
                            mediaPlayer = MediaPlayer.create(this, R.raw.normal_tone6c);
                        }
                    }
                    break;
                case R.id.radio7:
                    currentNum = 6;
                    currentNumStr = "七弦";
                    if (mode != 1) {// 不是按曲目定弦
                        if (progress1 == 440) {// 是正常调音值
                            if (null != mediaPlayer)
                                mediaPlayer.release();
                            mediaPlayer = MediaPlayer.create(this, R.raw.normal_tone7d);
                        }
                    }
                    break;
            }
            if (mode != 1) {// 不是按曲目定弦
                if (progress1 == 440) {// 是正常调音值
                    if (null != mediaPlayer) {
                        mediaPlayer.start();
                        // Attached right after start; with isComplet false from above, manual
                        // calibration waits for this callback.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                isComplet = true;// 表示播放完毕
                            }
                        });
                    }
                }
            }
        }
        return false;
    }

    /**
     * Built during activity construction on the main thread, so work posted from network callbacks
     * runs on the UI thread. Message 1 follows the ad list reply and message 2 the reward reply;
     * other codes are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1:
                    updateAdaver();// 广告返回成功
                    break;
                case 2:
                    checkData();// 展示对话框
                    break;
            }
        }
    };

    /**
     * 1. 上传接口
     */
    private void checkData() {
        // A reply counts as success only with error code 0 and message "ok"; the stored user data
        // and successTimes are then refreshed. The reward dialog opens only when the ad list has
        // entries. A failed reply closes any open dialog and shows the server's message.
        if (result != null) {// 数据上传成功
            if (result.getError_code() == 0 && "ok".equals(result.getError_msg())) {
                new SPUtils(this, 0).updateUser(result, 1);// 更新数据
                successTimes = result.getData().getCount();// 成功次数
                if (aResult != null && aResult.getData().size() > 0) {// 有广告
                    showMyDialog(true);
                }
            } else {
                if (dialog != null) dialog.dismiss();
                Toast.makeText(this, result.getError_msg(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 广播
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with type 1 sends the reward request at once. The receiver then
            // unregisters itself whatever the type, so only the first broadcast is heard and
            // onDestroy has to tolerate it being gone.
            int type = intent.getIntExtra("type", 0);
            if (type == 1) addIntegral();// 添加积分

            context.unregisterReceiver(this);// 注销广播
        }
    };

    /**
     * 0. 获取广告信息
     */
    private void getAdvertisement() {
        // Requests the first page of up to eight advertisements, filtered by type = 2 and enable =
        // 1. A reply parsed without error sends message 1. Network failures are dropped, leaving
        // hasAdver false and aResult null, so checkData never opens the logged-in dialog.
        AdvertisementBean advertisementBean = new AdvertisementBean();
        advertisementBean.setPage(1);
        advertisementBean.setRow(8);
        List<AdvertisementBean.KeyArrBean> list = new ArrayList<>();
        AdvertisementBean.KeyArrBean keyArrBean1 = new AdvertisementBean.KeyArrBean();
        // Each key pairs a clause with a ? placeholder with its separate value.
        keyArrBean1.setKeyword(" type = ?");
        keyArrBean1.setValue("2");
        AdvertisementBean.KeyArrBean keyArrBean2 = new AdvertisementBean.KeyArrBean();
        keyArrBean2.setKeyword(" enable = ?");
        keyArrBean2.setValue("1");
        list.add(keyArrBean1);
        list.add(keyArrBean2);
        advertisementBean.setKey_arr(list);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(advertisementBean);
        Message message = new Message();
        HttpUtil.api().asyncJSONPost(this, "https://tuner.service.example/api/list/advertisings", jsonStr, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonStr = response.body().string();
                try {
                    aResult = gson.fromJson(jsonStr, AdvertisementResult.class);
                    message.what = 1;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 0.1 广告返回成功
     */
    private void updateAdaver() {
        // hasAdver is set only for a reply with code 0 and "ok". Math.random() times the size,
        // truncated, gives 0 to size - 1: with 8 entries the index is 0 to 7.
        if (aResult != null && aResult.getError_code() == 0 && "ok".equals(aResult.getError_msg())) {
            num = (int) (Math.random() * aResult.getData().size());
            hasAdver = true;
        }
    }

    // 用户量操作统计
    private void operationCnt() {
        // The reply is only logged, and failures are ignored.
        TypeBean typeBean = new TypeBean();
        typeBean.setType(2);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(typeBean);
        HttpUtil.api().asyncJSONPost(this, "https://tuner.service.example/user/operationcounts", jsonStr, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonStr = response.body().string();
                Log.d("MainActivity:", jsonStr);
            }
        });
    }

    // 上报广告操作
    private void appaction(int id) {
        // Reports a view of advertisement id with action 4, type 2 and the stored user id, or 0
        // when none is stored. isShowAdaver is set on any HTTP reply whatever its content, and
        // stays false on a network failure.
        int uid = (int) new SPUtils(this, 0).get("id", 0);
        ActionBean actionBean = new ActionBean();
        actionBean.setId(id);
        actionBean.setAction(4);
        actionBean.setType(2);
        actionBean.setUid(uid);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(actionBean);
        HttpUtil.api().asyncJSONPost(this, "https://tuner.service.example/api/appaction", jsonStr, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonStr = response.body().string();
                Log.d("MainActivity:", jsonStr);
                isShowAdaver = true;
            }
        });
    }

    // 按键监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed on its down event and sent through setStatus, like the
                // on-screen back arrow.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    setStatus();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setStatus() {
        // Returns result code 1 with an empty Intent. finish then leads to onPause, which stops
        // recording.
        setResult(1, new Intent());
        finish();
    }
}
