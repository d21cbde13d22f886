/*
 * Plays one video whose address and title arrive as intent extras, in a player view under a top
 * bar with a back button. onCreate keeps the screen on and tints the status bar on API 21 and
 * later. It then has initView read the extras, start playback and, when the "isFullScreen" extra
 * parses to true, switch the player to full screen and request landscape. Landscape hides the top
 * bar and portrait shows it again; both back buttons finish the activity, and onDestroy resets the
 * player.
 */
package ldq.musicguitartunerdome.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.liteav.demo.play.SuperPlayerModel;
import com.tencent.liteav.demo.play.SuperPlayerView;

import ldq.musicguitartunerdome.R;

public class VideoCloudActivity extends Activity implements View.OnClickListener {
    private String videoURL;
    private String title;

    private SuperPlayerView mSuperPlayerView;
    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView ivBack2;
    private LinearLayout topBar;
    /**
     * True only when the "isFullScreen" string extra parses as true (Boolean.parseBoolean ignores
     * case, so "TRUE" counts and any other text is false); read by rotationScreen.
     */
    private boolean isFull;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_cloud);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.video_status_bar));
        }
        initView();
        initData();
    }

    public void initData() {


    }

    private void initView() {
        videoURL = getIntent().getStringExtra("videoURL");
        title = getIntent().getStringExtra("title");
        tvTitle= findViewById(R.id.title);
        ivBack=findViewById(R.id.iv_back);
        tvTitle.setText(title);
        topBar= findViewById(R.id.topBar);
        mSuperPlayerView = findViewById(R.id.main_super_player_view);
        SuperPlayerModel playerModel = new SuperPlayerModel();
        if (videoURL !="" && videoURL!=null){
            playerModel.url = videoURL;
        }
        if (title !="" && title!=null){
            playerModel.title=title;
        }
        //开始播放视频
        mSuperPlayerView.playWithModel(playerModel,false);
        // The flag arrives as a string extra rather than a boolean one, and a missing extra leaves
        // isFull false.
        String fullScreen= getIntent().getStringExtra("isFullScreen");
        if(fullScreen!="" && fullScreen!=null){
            isFull= Boolean.parseBoolean(fullScreen);
        }else{
            isFull=false;
        }
        if(isFull){
            //进来全屏
            mSuperPlayerView.fullScreen();
            rotationScreen();
        }

        // This back button is looked up inside the player view rather than the activity layout; it
        // and ivBack both end in finish().
        ivBack2= mSuperPlayerView.findViewById(R.id.iv_back2);
        ivBack.setOnClickListener(this);
        ivBack2.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //重置播放器
        mSuperPlayerView.resetPlayer();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_back2:
                finish();
                break;
        }
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The top bar is hidden in landscape so the player fills the window, and any other
        // orientation shows it again.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //竖屏变横屏

            topBar.setVisibility(View.GONE);
        } else {
            //横屏变竖屏

            topBar.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Requests landscape when isFull is set and portrait otherwise; initView calls it right after
     * fullScreen(), so the player and the window orientation change together.
     */
    public void rotationScreen(){
        if(isFull){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }
}
