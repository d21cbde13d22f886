/*
 * Shows either a video or a single picture, chosen by the intent extras type and url. Type 1
 * reveals the video container and plays url in a VideoView with playback controls, and a toast
 * appears when playback ends. Any other nonzero type reveals the picture container and shows url
 * as the only image of a Banner, and tapping that image closes the page.
 */
package ldq.musicguitartunerdome.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.custom.GlideImageLoader;

public class VideoActivity extends Activity {
    private RelativeLayout rlVideo;
    private LinearLayout llPicture;
    private VideoView videoView;
    private Banner banner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        initView();
        initData();
    }

    private void initView() {
        rlVideo = findViewById(R.id.rl_video);
        llPicture = findViewById(R.id.ll_picture);
    }

    public void initData() {
        Intent intent =  getIntent();
        int type = intent.getIntExtra("type",0);// 0 not set, 1 video, otherwise picture
        if (type == 0)finish();
        String url = intent.getStringExtra("url");
        if (type == 1){// video
            rlVideo.setVisibility(View.VISIBLE);
            if (!"".equals(url)) {
                // videoView is looked up only in this branch, so playVideo must not run in picture
                // mode.
                videoView = findViewById(R.id.videoView);
                playVideo(url);
            }
        }else {// picture
            llPicture.setVisibility(View.VISIBLE);
            banner = findViewById(R.id.banner);
            if (!"".equals(url)) {
                setBanner(url);
            }
        }
    }

    /**
     * Plays the video.
     * @param url video path
     */
    private void playVideo(String url) {

        Uri uri = Uri.parse(url);
        // The MediaController adds play, pause and seek controls on top of the VideoView.
        MediaController mVideoController = new MediaController(this);
        videoView.setMediaController(mVideoController);
        videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());


        videoView.setVideoURI(uri);
        // start can be called right after setVideoURI, because VideoView begins playback once the
        // media is prepared.
        videoView.start();
    }

    /**
     * Shows the picture in the banner.
     */
    private void setBanner(String url){
        // A one-item list, so the banner shows the single picture; autoplay is off because there
        // is nothing to cycle through.
        List<String> images = new ArrayList<>();
        images.add(url);
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        banner.setImageLoader(new GlideImageLoader());
        banner.setBannerAnimation(Transformer.Default);
        banner.isAutoPlay(false);
        banner.setImages(images);
        // a click closes the page
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                finish();
            }
        });
        // start comes last so that the loader, images and listener set above are all applied.
        banner.start();
    }

    /**
     * Attached in playVideo; it shows a short toast when playback reaches the end and leaves the
     * page open.
     */
    class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            Toast.makeText(VideoActivity.this,
                    "\u64ad\u653e\u5b8c\u6210\u4e86", Toast.LENGTH_SHORT).show();
        }

    }
}
