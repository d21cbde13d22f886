/*
 * Tunes a seven-string instrument against per-string target frequencies, which come from a JSON
 * array passed in the Intent. onCreate calls init, which parses that JSON into standardValues and
 * into the midpoints between neighbouring strings. onResume then starts AudioRecorder on its own
 * thread, and each detected pitch arrives in display, which updates the views on the UI thread.
 * The target is picked by currentNum, which is set by auto-selection, by a radio touch or by the
 * group listener; the dial shows the offset and the tip shows in tune, sharp or flat. In mode 0,
 * ten consecutive in-tune readings mark a string as calibrated and reveal its icon, and onPause
 * stops the recorder and waits for its thread.
 */
package ldq.musicguitartunerdome.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zhy.autolayout.AutoLayoutActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

import ldq.musicguitartunerdome.DashboardView1;
import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.bean.JsBeanResult;
import ldq.musicguitartunerdome.custom.FlowRadioGroup;
import ldq.musicguitartunerdome.recording.AudioRecorder;
import ldq.musicguitartunerdome.uihelper.UIHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 功能：古法调弦
 */
@ContentView(R.layout.activity_gufa)
public class GufaActivity extends AutoLayoutActivity implements View.OnClickListener, UIHelper, View.OnTouchListener {
    @ViewInject(R.id.tv_title_header)
    private TextView titleTv;
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    private DashboardView1 mDashboardView1;
    @ViewInject(R.id.tv_standard_value)
    private TextView standardValueTv;
    @ViewInject(R.id.tv_current_hz)
    private TextView currentHzTv;
    @ViewInject(R.id.tv_tips)
    private TextView tipsTv;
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
    @ViewInject(R.id.tv_gufa_text)
    private TextView tv_gufa_text;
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

    private FlowRadioGroup radioGroup;
    private int mode = 0;   //0 为校准模式
    /**
     * Counts consecutive in-tune readings for currentNum; reaching 10 marks that string
     * calibrated, and any sharp or flat reading or change of string sets it back to 0.
     */
    private int calibrateTimes = 0;  //校准次数
    /**
     * display reads this as an alternative to isAuto when deciding whether to count in-tune
     * readings; onTouch clears it.
     */
    private boolean isComplet = false;  //校准完成
    /**
     * One flag per string, matching currentNum 0 to 6; once set, display stops counting for that
     * string, and nothing in this activity clears them again.
     */
    private boolean isCalibrate1, isCalibrate2, isCalibrate3, isCalibrate4, isCalibrate5, isCalibrate6, isCalibrate7;

    /**
     * Created and started in launchPitcha on every resume, and joined in endHook on every pause.
     */
    private Thread audioThread;
    /**
     * Index 0 to 6 into standardValues; currentNumStr holds the matching label that prefixes the
     * tip text.
     */
    private int currentNum; //当前调弦位置
    private String currentNumStr;
    private boolean isAuto;//是否为自动

    /**
     * Reference frequency from the "setting" preferences, defaulting to 440; it is handed to the
     * dial once at start-up.
     */
    private int progress1;
    private int func = 1;   //默认为徽法律
    private int type = 0;

    private String jsresult;

    private JsBeanResult jsResult;  //泛型的解析实体类结果
    /**
     * Half-width of the in-tune band in Hz: a reading strictly within 0.5 of the target counts as
     * standard, so 110.4 against 110.00 passes and 110.5 does not.
     */
    private static final double ALLOW_DIFF_VALUE = 0.5;    //允许差值

    private ArrayList<JsBeanResult> jsBeanResult = null;
    private double[] standardValues; //标准值
    /**
     * Six boundaries, where midValues[i] lies halfway between string i and string i+1; autoSelect
     * uses them to map a pitch to a string.
     */
    private double[] midValues;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.nav_bg_color), true);
        // Fills the @ViewInject fields, so every later line that touches those views depends on
        // this call.
        x.view().inject(this);
        mDashboardView1 = findViewById(R.id.dashboard_view_1);
        mDashboardView1.setmHeaderText("Hz");
        SharedPreferences preferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
        progress1 = preferences.getInt("progress1", 440);

        mDashboardView1.setStandardSize(progress1);

        AudioRecorder.enableNdk();
        // init must run before the check listener below can fire, because the listener indexes
        // standardValues.
        init();
        // Keeps the screen on while the microphone is being read.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        radioGroup = findViewById(R.id.radioGroup_flow);
        radioGroup.setOnCheckedChangeListener(new FlowRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(FlowRadioGroup group, int checkedId) {

                // Maps the checked button to a string index and label; any other id falls back to
                // the first string.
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
                // Every string change resets the dial and the in-tune count, and shows "偏低" until
                // the next reading overwrites it.
                calibrateTimes = 0;
                mDashboardView1.setStandardSize(0);
                standardValueTv.setText(standardValues[currentNum] +" Hz");
                currentHzTv.setText("0.00 Hz");
                tipsTv.setBackgroundColor(getResources().getColor(R.color.txt_bg_yellow));
                tipsTv.setText(currentNumStr +"  偏低");
            }
        });

        // Touches on the string buttons reach onTouch before the button itself checks, so a manual
        // pick switches to manual mode before the group listener runs.
        radioButton1.setOnTouchListener(this);
        radioButton2.setOnTouchListener(this);
        radioButton3.setOnTouchListener(this);
        radioButton4.setOnTouchListener(this);
        radioButton5.setOnTouchListener(this);
        radioButton6.setOnTouchListener(this);
        radioButton7.setOnTouchListener(this);

        // Starts in automatic selection with no string checked; currentNum stays 0 until a reading
        // or a pick changes it.
        setAuto(true);
        radioGroup.clearCheck();
        // The auto indicator can't be toggled directly; a click on isAutoLayout, handled in
        // onClick, flips it instead.
        autoRadioButton.setClickable(false);

        isAutoLayout.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.ll_auto:
                // Clearing first means that checking radio1 below counts as a change even if
                // radio1 was already checked.
                radioGroup.clearCheck();
                if (autoRadioButton.isChecked()) {
                    setAuto(false);
                    radioButton1.setChecked(true);
                } else {
                    setAuto(true);
                }
                break;
        }
    }

    /**
     * ①解析传递过来的 func、type、mode 等参数
     * ②根据传入的数据初始化每一根弦对应的标准音高
     */
    public void init() {

        func = getIntent().getIntExtra("func", 1);  //调律方式

        type = getIntent().getIntExtra("type", 0);  //调式

        // The array must hold at least seven entries, because the lookups in this method read
        // indices 0 to 6 and a shorter list throws IndexOutOfBoundsException.
        jsresult = getIntent().getStringExtra("jsresult");

        mode = getIntent().getIntExtra("mode", 0);  //是否开启校准模式

        parseJson(jsresult);
        standardValues = new double[7];     //标准值

        titleTv.setText("古法调琴");         //title: 古法调琴
        // setMyTitle reads func and type, so both must be assigned above before this call.
        documentTv.setText(setMyTitle());    //标题   此处要根据 func  和 type  动态的设置

        //将各弦名称（去掉前三个字符）显示到 tv_one ~ tv_seven
        if(func != 3){
            // substring(3, length) drops the first three characters of each name; a name shorter
            // than three characters throws StringIndexOutOfBoundsException.
            tv_one.setText(jsBeanResult.get(0).getName().substring(3,jsBeanResult.get(0).getName().length()));
            tv_two.setText(jsBeanResult.get(1).getName().substring(3,jsBeanResult.get(1).getName().length()));
            tv_three.setText(jsBeanResult.get(2).getName().substring(3,jsBeanResult.get(2).getName().length()));
            tv_four.setText(jsBeanResult.get(3).getName().substring(3,jsBeanResult.get(3).getName().length()));
            tv_five.setText(jsBeanResult.get(4).getName().substring(3,jsBeanResult.get(4).getName().length()));
            tv_six.setText(jsBeanResult.get(5).getName().substring(3,jsBeanResult.get(5).getName().length()));
            tv_seven.setText(jsBeanResult.get(6).getName().substring(3,jsBeanResult.get(6).getName().length()));
        }


        //首先赋予各个弦特定的音调标准值
        standardValues[0] = new BigDecimal(jsBeanResult.get(0).getRate()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        // Each rate is rounded half-up to two decimals, so the shown target and the 0.5 Hz
        // comparison both use the rounded value.
        standardValues[1] = new BigDecimal(jsBeanResult.get(1).getRate()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        standardValues[2] = new BigDecimal(jsBeanResult.get(2).getRate()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        standardValues[3] = new BigDecimal(jsBeanResult.get(3).getRate()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        standardValues[4] = new BigDecimal(jsBeanResult.get(4).getRate()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        standardValues[5] = new BigDecimal(jsBeanResult.get(5).getRate()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        standardValues[6] = new BigDecimal(jsBeanResult.get(6).getRate()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

        //然后取相邻两弦标准值的中间点，一共6个点，用作自动选弦的分界
        midValues = new double[6];
        for (int i = 0; i < 6; i++) {
            // For example, targets 98.00 and 110.00 give a midpoint of 104.00; seven strings yield
            // six midpoints.
            midValues[i] = standardValues[i] + (standardValues[i + 1] - standardValues[i]) / 2;
        }

        switch (func) {             //显示当前律制的说明
            case 1:
                tv_gufa_text.setText(getResources().getString(R.string.gufa_hui));
                break;
            case 2:
                tv_gufa_text.setText(getResources().getString(R.string.gufa_zhong));
                break;
            case 3:
                tv_gufa_text.setText(getResources().getString(R.string.gufa_xin));
                break;
            case 4:
                tv_gufa_text.setText(getResources().getString(R.string.gufa_zhun));
                break;
        }

    }

    @Override
    public void display(String notedata, double freqency, final double pitcha, int octave, int cents) {
        Log.d("pitcha","standardValues[0] - 10:"+ (standardValues[0] - 10) + "     pitcha:"+pitcha +"     standardValues[6] + 10:"+(standardValues[6] + 10));

        // The views are touched only inside this Runnable on the UI thread; pitcha is final so the
        // Runnable can capture it.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Readings more than 10 Hz outside the first-to-seventh range are dropped, leaving
                // the dial and text unchanged. With targets from 65 to 196 Hz, for example, 50 Hz
                // is ignored and 60 Hz is used.
                if(standardValues[0] - 10 < pitcha && pitcha < standardValues[6] + 10){
                    if (isAuto) {       //自动模式下根据音高选择对应的弦
                        // Below the first target or above the seventh, the end string is chosen
                        // directly, without autoSelect.
                        if (pitcha < standardValues[0]) {
                            radioButton1.setChecked(true);
                        } else if (pitcha > standardValues[6]) {
                            radioButton7.setChecked(true);
                        } else {
                            // Checking a different button fires the group listener, which resets
                            // calibrateTimes and the tip before the reading below is judged
                            // against the new target.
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
                            }
                        }
                    }

                    // The dial gets the signed offset from the target: 110.30 against 110.00 gives
                    // +0.30.
                    mDashboardView1.setRealTimeValue(pitcha - standardValues[currentNum]);
                    currentHzTv.setText(String.format("%.2f", pitcha) + " Hz");

                    //标准值在开始的时候赋予初值了
                    if (Math.abs(pitcha - standardValues[currentNum]) < ALLOW_DIFF_VALUE) {

                        tipsTv.setBackgroundColor(getResources().getColor(R.color.txt_bg_green));
                        tipsTv.setText(currentNumStr + "  标准");
						/* 此处用来判断：该项是否已经记录！ */
                        if (mode == 0) {          //0代表校准模式
                            // A string already calibrated returns from the Runnable here, after
                            // the green tip has been shown, so its count no longer moves.
                            if(currentNum == 0 && isCalibrate1){
                                return;
                            }
                            if(currentNum == 1 && isCalibrate2){
                                return;
                            }
                            if(currentNum == 2 && isCalibrate3){
                                return;
                            }
                            if(currentNum == 3 && isCalibrate4){
                                return;
                            }
                            if(currentNum == 4 && isCalibrate5){
                                return;
                            }
                            if(currentNum == 5 && isCalibrate6){
                                return;
                            }
                            if(currentNum == 6 && isCalibrate7){
                                return;
                            }
                            if (isComplet || isAuto) {
                                //连续 10 次达标后标记该弦已校准
                                calibrateTimes++;
                                // A sharp or flat reading, a manual touch or a change of string
                                // resets the counter.
                                if (calibrateTimes >= 10) {
                                    //接下来就是展示 校准 UI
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
                                    // Restarts the run, so the next string begins its count from
                                    // zero.
                                    calibrateTimes = 0;
                                }
                            }
                        }
                    } else if (pitcha > standardValues[currentNum]) {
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
        });

    }


    //根据当前音高计算落在哪个区间
    private int autoSelect(double switchPitcha) {
        int cursor = 0;
        // Puts the pitch among the six midpoints, sorts all seven values and returns the pitch's
        // position, which is the number of midpoints below it. With midpoints 104, 116 and so on,
        // a pitch of 107 lands at position 1, the second string. A pitch exactly equal to a
        // midpoint sorts next to it, and the first match wins, giving the lower string.
        double[] tempMidValues = new double[7];
        System.arraycopy(midValues, 0, tempMidValues, 0, midValues.length);
        tempMidValues[6] = switchPitcha;
        Arrays.sort(tempMidValues);
        for (int i = 0; i < 7; i++) {
            if (switchPitcha == tempMidValues[i]) {
                cursor = i;
                break;
            }
        }
        return cursor;
    }


    @Override
    protected void onPause() {
        // Stops capture before the activity pauses; onResume builds a fresh thread each time.
        endHook();
        super.onPause();
    }

    @Override
    protected void onResume() {
        startHook();
        super.onResume();
    }

    private void endHook() {
        AudioRecorder.deinit();
        try {
            // Waits for the recording thread to end; an interruption is only logged, and any other
            // exception ends the process with exit code -1.
            audioThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(-1);
        }

    }

    private void startHook() {
        // Registers this activity as the context and as the UIHelper whose display receives pitch
        // readings; this is done before the thread starts the recorder.
        AudioRecorder.init(this, this);
        launchPitcha();
    }

    /* 启动音频采集线程 */
    private void launchPitcha() {
        audioThread = new Thread(new Runnable() {
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
                // Runs the recorder on this background thread, and its results come back through
                // display.
                AudioRecorder.run();
            }
        });
        audioThread.start();
    }


    /* 设置手动和自动 */
    private void setAuto(boolean auto) {
        // Keeps the label, isAuto and the indicator button in step; every mode change in this
        // class goes through here.
        if (auto) {
            isAutoTv.setText("自动");

        } else {
            isAutoTv.setText("手动");
        }
        isAuto = auto;
        autoRadioButton.setChecked(auto);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Acts only on finger release: it clears calibration progress and switches to manual
        // before the button is checked.
        if (MotionEvent.ACTION_UP == event.getAction()) {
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
            }
        }

        // Returning false lets the RadioButton handle the touch as usual, so it still becomes
        // checked and the group listener still runs.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * 设置标题的函数
     */
    private String setMyTitle() {
        // For example, func 1 with type 2 gives "徽法律 - 慢宫调", while func 3 returns without a mode
        // name. A type outside 1 to 11 empties the whole title, and a func outside 1 to 4 leaves
        // only the mode name.
        String title = "";
        switch (func) {             //先确定律制
            case 1:
                title = "徽法律 - ";
                break;
            case 2:
                title = "准法律 - ";
                break;
            case 3:
                title =  "新法密律";     //新法密律不带调式
                return title;
            case 4:
                title = "中庸全音律 - ";
                break;
        }

        switch (type) {
            case 1:
                title += "正调";
                break;
            case 2:
                title += "慢宫调";
                break;
            case 3:
                title += "慢商调";
                break;
            case 4:
                title += "慢角调";
                break;
            case 5:
                title += "蕤宾调";
                break;
            case 6:
                title += "清商调";
                break;
            case 7:
                title += "侧商调";
                break;
            case 8:
                title += "凄凉调";
                break;
            case 9:
                title += "无媒调";
                break;
            case 10:
                title += "间弦调";
                break;
            case 11:
                title += "平调";
                break;
            default:
                title = "";
                break;
        }
        return title;
    }

    /**
     * json数据的解析
     */
    private void parseJson(String jsInfo) {
        // Input must be a JSON array, since getAsJsonArray throws IllegalStateException otherwise.
        // Each element becomes one JsBeanResult in order, so list index i is string i, and
        // jsResult ends up holding the last element.
        JsonArray array = new JsonParser().parse(jsInfo).getAsJsonArray();
        Gson gson = new Gson();
        jsBeanResult = new ArrayList<JsBeanResult>();
        for (JsonElement elements : array) {
            jsResult = gson.fromJson(elements, JsBeanResult.class);
            jsBeanResult.add(jsResult);
        }
    }


}
