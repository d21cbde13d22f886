/*
 * Lets the user pick one of three tuning modes shown as rows with radio buttons and hands the
 * choice back to the caller. The starting choice comes from the "mode" Intent extra, and any row
 * tap or the back key returns the current mode as a "mode" extra and finishes.
 */
package ldq.musicguitartunerdome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.zhy.autolayout.AutoLayoutActivity;

import ldq.musicguitartunerdome.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_select_mode2)
public class SelectModeActivity extends AutoLayoutActivity implements View.OnClickListener {

    @ViewInject(R.id.tv_title_header)
    private TextView titleTv;

    @ViewInject(R.id.rl_mode_0)
    private RelativeLayout mode0;
    @ViewInject(R.id.rl_mode_1)
    private RelativeLayout mode1;
    @ViewInject(R.id.rl_mode_2)
    private RelativeLayout mode2;

    @ViewInject(R.id.radio_mode_0)
    private RadioButton radioButton0;
    @ViewInject(R.id.radio_mode_1)
    private RadioButton radioButton1;
    @ViewInject(R.id.radio_mode_2)
    private RadioButton radioButton2;

    @ViewInject(R.id.iv_back)
    private ImageView iv_back;

    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.nav_bg_color), true);
        // Injection fills the annotated fields, so it must run before setupViews touches them.
        x.view().inject(this);

        setupViews();
    }

    private void setupViews() {
        titleTv.setText("调音模式");
        mode0.setOnClickListener(this);
        mode1.setOnClickListener(this);
        mode2.setOnClickListener(this);
        iv_back.setOnClickListener(this);

        //禁止按钮点击
        radioButton0.setClickable(false);
        radioButton1.setClickable(false);
        radioButton2.setClickable(false);

        // Defaults to 0 when the caller passed no extra; a value outside 0 to 2 leaves every
        // button unchecked.
        mode = getIntent().getIntExtra("mode", 0);

        switch (mode) {
            case 0:
                radioButton0.setChecked(true);
                break;
            case 1:
                radioButton1.setChecked(true);
                break;
            case 2:
                radioButton2.setChecked(true);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back icon changes nothing, so the current mode is returned unchanged below.
            case R.id.iv_back:
                break;
            case R.id.rl_mode_0:
                radioButton0.setChecked(true);
                mode = 0;
                break;
            case R.id.rl_mode_1:
                radioButton1.setChecked(true);
                mode = 1;
                break;
            case R.id.rl_mode_2:
                radioButton2.setChecked(true);
                mode = 2;
                break;
        }

        Intent intent2 = new Intent();
        intent2.putExtra("mode", mode);
        // Result code 0 equals Activity.RESULT_CANCELED, so the caller has to read the "mode"
        // extra rather than the code.
        this.setResult(0, intent2);

        finish();
    }

    @Override
    public void onBackPressed() {

        // Same result as a back-icon tap, so leaving with the system back key still reports the
        // mode.
        Intent intent2 = new Intent();
        intent2.putExtra("mode", mode);
        this.setResult(0, intent2);

        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
