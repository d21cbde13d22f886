/*
 * Tunes a seven-string instrument against targets built from a reference value and a per-string
 * base and semitone power, all passed in the launching intent. Each time the screen resumes, a
 * capture thread starts through AudioRecorder; on pause the recorder is stopped and the thread
 * joined. The recorder reports each detected pitch to display, which runs on the UI thread, picks
 * a string by nearest midpoint in automatic mode, moves the dashboard by the offset from that
 * string's target and shows low, standard or high. Touching a string button or the mode row
 * switches to manual selection. currentNum and currentNumStr, shared by the listeners and display,
 * name the string being tuned.
 */
package ldq.musicguitartunerdome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.zhy.autolayout.AutoLayoutActivity;

import java.math.BigDecimal;
import java.util.Arrays;

import ldq.musicguitartunerdome.DashboardGenlianView1;
import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.bean.SearchResult;
import ldq.musicguitartunerdome.custom.FlowRadioGroup;
import ldq.musicguitartunerdome.recording.AudioRecorder;
import ldq.musicguitartunerdome.uihelper.UIHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 经典跟练
 */
@ContentView(R.layout.activity_genlian)
public class GenlianActivity extends AutoLayoutActivity implements View.OnClickListener, UIHelper, View.OnTouchListener {

    /**
     * Half-width of the band around a target pitch that counts as standard; with a target of
     * 110.00, readings from 109.51 to 110.49 pass.
     */
    private static final double ALLOW_DIFF_VALUE = 0.5;
    @ViewInject(R.id.tv_title_header)
    private TextView titleTv;
    @ViewInject(R.id.tv_describe)
    private TextView tv_describe;
    @ViewInject(R.id.tv_document)
    private TextView documentTv;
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
    @ViewInject(R.id.tv_is_auto)
    private TextView isAutoTv;
    @ViewInject(R.id.radio_auto)
    private RadioButton autoRadioButton;
    @ViewInject(R.id.ll_auto)
    private LinearLayout isAutoLayout;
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
    @ViewInject(R.id.tv_tips)
    private TextView tipsTv;
    /**
     * Found with findViewById rather than injected; receives the reference value as its standard
     * size, then each pitch offset from the chosen target.
     */
    private DashboardGenlianView1 mDashboardView1;
    @ViewInject(R.id.tv_document2)
    private TextView documentTv2;
    @ViewInject(R.id.tv_current_hz)
    private TextView currentHzTv;
    /**
     * Integer reference value parsed from the standardValue extra; every string target is scaled
     * from it.
     */
    private int progress1;
    private boolean isAuto;
    /**
     * Target pitch of each string, indices 0 to 6 for strings one to seven, rounded to two
     * decimals.
     */
    private double[] standardValues;
    /**
     * Index into standardValues of the string being tuned, kept in step with currentNumStr.
     */
    private int currentNum;
    private String currentNumStr;
    private Thread audioThread;
    /**
     * Six boundaries halfway between neighbouring targets, used by autoSelect to pick a string.
     */
    private double[] midValues;
    private FlowRadioGroup radioGroup;
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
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
    @ViewInject(R.id.iv_btn_genlian)
    private ImageView ivBtnGenlian;
    private String videoURL;
    private int calibrateTimes = 0;//连续达到标准的次数
    private boolean isComplet = false;//是否校准完成
    private boolean
            isCalibrate1,//一弦是否校准
            isCalibrate2,//二弦是否校准
            isCalibrate3,//三弦是否校准
            isCalibrate4,//四弦是否校准
            isCalibrate5,//五弦是否校准
            isCalibrate6,//六弦是否校准
            isCalibrate7;//七弦是否校准

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.nav_bg_color), true);
        // Injection must come before init, which writes to the injected text views.
        x.view().inject(this);
        mDashboardView1 = findViewById(R.id.dashboard_view_1);
        mDashboardView1.setmHeaderText("Hz");//设置仪表盘头部文字
        // parseInt throws if the extra is missing or not an integer, so the launcher must pass a
        // whole number as a string. It is set before init, which divides it into each target.
        progress1 = Integer.parseInt(getIntent().getStringExtra("standardValue"));
        mDashboardView1.setStandardSize(progress1);

        AudioRecorder.enableNdk();
        init();

        // 保持屏幕长亮，使得程序在运行时，手机屏幕不会自动进入屏保状态
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        radioGroup = findViewById(R.id.radioGroup_flow);
        radioGroup.setOnCheckedChangeListener(new FlowRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(FlowRadioGroup group, int checkedId) {
                // Maps the checked button to a string index; the default branch falls back to
                // string one for any other id, such as a cleared selection.
                switch (checkedId) {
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
                // Each string change recentres the needle and shows low until the next reading
                // arrives.
                mDashboardView1.setStandardSize(0.0);
                tipsTv.setBackgroundColor(getResources().getColor(R.color.txt_bg_yellow));
                tipsTv.setText(currentNumStr + "  " + "偏低");
            }
        });

        // Touch listeners mark a user pick as manual before the button handles the tap.
        radioButton1.setOnTouchListener(this);
        radioButton2.setOnTouchListener(this);
        radioButton3.setOnTouchListener(this);
        radioButton4.setOnTouchListener(this);
        radioButton5.setOnTouchListener(this);
        radioButton6.setOnTouchListener(this);
        radioButton7.setOnTouchListener(this);

        // Starts in automatic mode with nothing checked; the auto button is not clickable, so the
        // mode only changes through its row or a string touch.
        setAuto(true);
        radioGroup.clearCheck();
        autoRadioButton.setClickable(false);
        isAutoLayout.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        ivBtnGenlian.setOnClickListener(this);
    }

    /**
     * Reads the song data from the DataBean extra and derives every target as reference / base ×
     * 1.059463^power, the last factor being close to the equal-tempered semitone ratio. With
     * reference 440, base 1 and power -5, the target is 440 / 1.33484 ≈ 329.63; base 2 halves it.
     * The DataBean extra must be present, or the first getter call fails.
     */
    public void init() {
        videoURL = getIntent().getStringExtra("videoURL");
        standardValues = new double[7];
        titleTv.setText("经典跟练");
        SearchResult.DataBean dataBean = (SearchResult.DataBean) getIntent().getSerializableExtra("DataBean");
        documentTv.setText(dataBean.getTune());
        tv_describe.setText(dataBean.getVote());
        //设置每根弦的标准值
        standardValues[0] = new BigDecimal(((double) progress1 / dataBean.getOneString().getBase()) * Math.pow(1.059463, dataBean.getOneString().getPower())).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        standardValues[1] = new BigDecimal(((double) progress1 / dataBean.getTwoString().getBase()) * Math.pow(1.059463, dataBean.getTwoString().getPower())).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        standardValues[2] = new BigDecimal(((double) progress1 / dataBean.getThreeString().getBase()) * Math.pow(1.059463, dataBean.getThreeString().getPower())).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        standardValues[3] = new BigDecimal(((double) progress1 / dataBean.getFourString().getBase()) * Math.pow(1.059463, dataBean.getFourString().getPower())).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        standardValues[4] = new BigDecimal(((double) progress1 / dataBean.getFiveString().getBase()) * Math.pow(1.059463, dataBean.getFiveString().getPower())).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        standardValues[5] = new BigDecimal(((double) progress1 / dataBean.getSixString().getBase()) * Math.pow(1.059463, dataBean.getSixString().getPower())).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        standardValues[6] = new BigDecimal(((double) progress1 / dataBean.getSevenString().getBase()) * Math.pow(1.059463, dataBean.getSevenString().getPower())).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        tv_one.setText(dataBean.getOneString().getName());
        tv_two.setText(dataBean.getTwoString().getName());
        tv_three.setText(dataBean.getThreeString().getName());
        tv_four.setText(dataBean.getFourString().getName());
        tv_five.setText(dataBean.getFiveString().getName());
        tv_six.setText(dataBean.getSixString().getName());
        tv_seven.setText(dataBean.getSevenString().getName());

        //记录每两弦音的中间值
        midValues = new double[6];
        // Midpoint of each adjacent pair: targets 110.00 and 130.00 give 120.00.
        for (int i = 0; i < 6; i++) {
            midValues[i] = (standardValues[i] + (standardValues[i + 1] - standardValues[i]) / 2);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_auto:
                // Clears the selection before toggling. Leaving automatic mode checks string one
                // so a target is chosen; entering it lets the next reading choose.
                radioGroup.clearCheck();
                if (autoRadioButton.isChecked()) {
                    setAuto(false);
                    radioButton1.setChecked(true);
                } else {
                    setAuto(true);
                }
                break;
            case R.id.iv_btn_genlian:
                // Passes the song title shown on screen and the video address to the playback
                // screen.
                startActivity(new Intent(this, VideoCloudActivity.class).putExtra("title", documentTv.getText()).putExtra("videoURL", videoURL));
                break;
        }
    }

    @Override
    protected void onPause() {
        // Stops capture whenever the screen leaves the foreground, matched by startHook in
        // onResume.
        endHook();
        super.onPause();
    }

    @Override
    protected void onResume() {
        startHook();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 停止采集,反初始化
     */
    private void endHook() {
        // Deinitialises the recorder first, then join blocks until the capture thread returns from
        // AudioRecorder.run. An interrupt is only logged; any other exception ends the process.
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
     * 开始采集
     */
    private void startHook() {
        // The activity is passed as the UIHelper, so results come back through display. A new
        // thread is created on each resume because a finished Thread cannot be restarted.
        AudioRecorder.init(this, this);
        launchPitcha();
    }

    /**
     * 启动音频数据采集线程
     */
    private void launchPitcha() {
        audioThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // 设置线程优先级
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
                AudioRecorder.run();
            }
        });
        audioThread.start();
    }

    /**
     * Called by the recorder with each detection; only pitcha is used. The work is posted to the
     * UI thread because it changes views and the fields shared with the listeners.
     */
    @Override
    public void display(String notedata, double freqency, double pitcha, int octave, int cents) {
        Log.d("pitcha", "standardValues[0] - 10:" + (standardValues[0] - 10) + "     pitcha:" + pitcha + "     " + "standardValues[6] + 10:" + (standardValues[6] + 10));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Readings more than 10 outside the lowest and highest targets are ignored,
                // leaving the dashboard and tip as they were. With targets from 100 to 300, only
                // pitches strictly between 90 and 310 are handled.
                if (standardValues[0] - 10 < pitcha && pitcha < standardValues[6] + 10) {
                    if (isAuto) {
                        // Below the first target or above the last, the outermost string is chosen
                        // directly; between them autoSelect picks by midpoints. Checking a button
                        // goes through the group listener, which updates currentNum.
                        if (pitcha < standardValues[0]) {
                            radioButton1.setChecked(true);
                        } else if (pitcha > standardValues[6]) {
                            radioButton7.setChecked(true);
                        } else {
                            switch (autoSelect(pitcha)) {
                                case 0:
                                    radioButton1.setChecked(true);
                                    break;
                                case 1:
                                    radioButton2.setChecked(true);
                                    break;
                                case 2:
                                    radioButton3.setChecked(true);
                                    break;
                                case 3:
                                    radioButton4.setChecked(true);
                                    break;
                                case 4:
                                    radioButton5.setChecked(true);
                                    break;
                                case 5:
                                    radioButton6.setChecked(true);
                                    break;
                                case 6:
                                    radioButton7.setChecked(true);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    // The needle shows a signed offset: negative when flat, positive when sharp.
                    mDashboardView1.setRealTimeValue(pitcha - standardValues[currentNum]);
                    if (Math.abs(pitcha - standardValues[currentNum]) < ALLOW_DIFF_VALUE) {
                        tipsTv.setBackgroundColor(getResources().getColor(R.color.txt_bg_green));
                        tipsTv.setText(currentNumStr + "  " + "标准");
                        // A string already marked calibrated keeps showing standard but stops
                        // counting.
                        if (currentNum == 0 && isCalibrate1) return;
                        if (currentNum == 1 && isCalibrate2) return;
                        if (currentNum == 2 && isCalibrate3) return;
                        if (currentNum == 3 && isCalibrate4) return;
                        if (currentNum == 4 && isCalibrate5) return;
                        if (currentNum == 5 && isCalibrate6) return;
                        if (currentNum == 6 && isCalibrate7) return;
                        // Consecutive standard readings are counted only in automatic mode or when
                        // isComplet is set. Ten in a row mark the current string and reset the
                        // count; any high or low reading also resets it to zero.
                        if (isComplet || isAuto) {
                            calibrateTimes++;
                            if (calibrateTimes >= 10) {
                                if (currentNum == 0) {
                                    isCalibrate1 = true;
                                } else if (currentNum == 1) {
                                    isCalibrate2 = true;
                                } else if (currentNum == 2) {
                                    isCalibrate3 = true;
                                } else if (currentNum == 3) {
                                    isCalibrate4 = true;
                                } else if (currentNum == 4) {
                                    isCalibrate5 = true;
                                } else if (currentNum == 5) {
                                    isCalibrate6 = true;
                                } else if (currentNum == 6) {
                                    isCalibrate7 = true;
                                }
                                calibrateTimes = 0;
                            }
                        }
                    } else if (pitcha > standardValues[currentNum]) {
                        tipsTv.setBackgroundColor(getResources().getColor(R.color.txt_bg_red));
                        tipsTv.setText(currentNumStr + "  " + "偏高");
                        calibrateTimes = 0;
                    } else {
                        tipsTv.setBackgroundColor(getResources().getColor(R.color.txt_bg_yellow));
                        tipsTv.setText(currentNumStr + "  " + "偏低");
                        calibrateTimes = 0;
                    }
                }
            }
        });
    }

    /**
     * Returns how many midpoints lie below pitcha, which is the index of the nearest target
     * between neighbours. With midpoints 105, 115 and 125 and a pitch of 112, the sorted copy puts
     * 112 at index 1, so string two is chosen. If pitcha equals a midpoint, the first equal slot
     * wins, giving the lower string.
     */
    private int autoSelect(double pitcha) {
        int selectNum = 0;
        double[] values = new double[7];
        // Copies into a fresh array so sorting never reorders midValues; slot 6 holds the pitch.
        System.arraycopy(midValues, 0, values, 0, midValues.length);
        values[6] = pitcha;
        Arrays.sort(values);
        for (int i = 0; i < 7; i++) {
            if (pitcha == values[i]) {
                selectNum = i;
                break;
            }
        }
        return selectNum;
    }

    /**
     * Keeps the label, the flag read by display and the auto button's check state together.
     */
    private void setAuto(boolean isAuto) {
        if (isAuto) {
            isAutoTv.setText("自动");
        } else {
            isAutoTv.setText("手动");
        }
        this.isAuto = isAuto;
        autoRadioButton.setChecked(isAuto);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Acts on finger release. Returning false lets the button still process the touch and
        // become checked, which also fires the group listener.
        if (MotionEvent.ACTION_UP == event.getAction()) {
            // A manual pick leaves automatic mode and restarts the run of standard readings.
            setAuto(false);
            isComplet = false;
            calibrateTimes = 0;
            switch (v.getId()) {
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
                    break;
            }
        }
        return false;
    }
}
