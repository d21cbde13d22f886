/*
 * Holds two tuning settings as seek bars saved in the "setting" preferences. seekBar1 stores 380
 * plus its progress as "progress1" and shows it as the A reference frequency, e.g. the 440 default
 * is progress 60. seekBar2 stores 60 minus its progress as "progress2", so the 40 default is
 * progress 20. Every progress change is written at once with apply, and tv_reset restores both
 * defaults.
 */
package ldq.musicguitartunerdome.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.zhy.autolayout.AutoLayoutActivity;

import ldq.musicguitartunerdome.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends AutoLayoutActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.tv_title_header)
    private TextView titleTv;
    @ViewInject(R.id.tv_reset)
    private TextView tv_reset;
    @ViewInject(R.id.seekBar1)
    private SeekBar seekBar1;
    @ViewInject(R.id.seekBar2)
    private SeekBar seekBar2;
    @ViewInject(R.id.tv_sampling_rate)
    private TextView tv_sampling_rate;
    private int width = 0;
    private int seek = 80;
    /**
     * Offset between seekBar1 progress and the stored frequency; progress 0 stands for 380.
     */
    private int sb1Min = 380;
    private int sb1Default = 440;
    private static final String TAG = SettingActivity.class
            .getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.nav_bg_color), true);

        x.view().inject(this);
        init();
    }

    public void init() {

        width = getScreenWidth();
        Log.d("width:",String.valueOf(width));

        titleTv.setText("调音设置");

        iv_back.setOnClickListener(this);
        tv_reset = findViewById(R.id.tv_reset);
        tv_reset.setOnClickListener(this);

        final SharedPreferences sp = getSharedPreferences("setting", MODE_PRIVATE);

        final int progress = sp.getInt("progress1", sb1Default);

        // Set before the listener is attached, so loading the saved value does not write it back.
        seekBar1.setProgress(progress-sb1Min);
        tv_sampling_rate.setText("a1="+progress+"HZ");

        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Progress 0 stores 380 and progress 60 stores 440, the same value shown in the
                // label.
                final int sl = sb1Min+progress;

                SharedPreferences.Editor edit = sp.edit();
                edit.putInt("progress1", sl);
                edit.apply();

                tv_sampling_rate.setText("a1="+sl+"HZ");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Inverted mapping: a stored 40 becomes progress 20 and a stored 55 becomes progress 5.
        int progress2 = 60-sp.getInt("progress2", 40);
        Log.e(TAG, "setProgress() progress = " + progress2);
        seekBar2.setProgress(progress2);

        seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                Log.e(TAG, "onProgressChanged() progress = " + progress);
                SharedPreferences.Editor edit = sp.edit();
                // Inverse of the load mapping, so progress 20 stores 40 again.
                edit.putInt("progress2", 60-progress);
                edit.apply();

            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_reset:

                // setProgress notifies the listeners only when the value changes, so the explicit
                // writes below make sure the defaults are stored even if the bars were already
                // there.
                seekBar1.setProgress(sb1Default-sb1Min);
                seekBar2.setProgress(20);
                SharedPreferences.Editor edit = getSharedPreferences("setting", MODE_PRIVATE).edit();

                edit.putInt("progress1", sb1Default);
                edit.putInt("progress2", 40);
                edit.apply();

                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 获取屏幕宽度
     */
    private int getScreenWidth() {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
}
