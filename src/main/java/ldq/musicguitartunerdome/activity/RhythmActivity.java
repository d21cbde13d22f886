/*
 * Runs a metronome screen: a java.util.Timer fires once per beat, and each tick, posted to the UI
 * thread, advances the ring view and plays the counting voice for the ring position when that
 * voice is on. On position 0 it then plays the ding, or the chosen tick sound when the ding is
 * off; every other position plays the tick sound. Tempo, meter and sound toggles live in static
 * fields so they outlast the activity, popups change them through the listener fields, and
 * onResume rebuilds the sound pools and redraws the controls from them. Playing or stopped is read
 * from which of the play and pause buttons is visible.
 */
package ldq.musicguitartunerdome.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.base.BaseActivity;
import ldq.musicguitartunerdome.custom.ShareDialog;
import ldq.musicguitartunerdome.custom.TipSettingDialog;
import ldq.musicguitartunerdome.util.PermissonUtils;
import ldq.musicguitartunerdome.widget.AnnularView;
import ldq.musicguitartunerdome.widget.BPCPopWindows;
import ldq.musicguitartunerdome.widget.BPMPopWindows;

public class RhythmActivity extends BaseActivity {
    private ImageView iv_play;
    private ImageView iv_pause;
    private ImageView iv_sound1;
    private ImageView iv_sound2;
    private ImageView iv_sound3;
    private ImageView iv_back;
    private ImageView iv_tishi;
    private ImageView iv_share;

    private TextView tv_bpm;
    private TextView tv_bpc;

    private AnnularView annularView;


    /**
     * Static, so tempo and meter survive when the activity is recreated; the defaults give 60 bpm,
     * shown as 4 / 4.
     */
    private static int bpm = 60;
    /**
     * Set by pause() from the button visibility just before it stops, and read by the popup
     * dismiss listener to decide whether to restart.
     */
    private static Boolean isPlaying = false;
    private static int bpcUp = 4;
    private static int bpcDown = 4;
    private static Boolean sound1 = true;
    private static Boolean sound2 = true;
    /**
     * Counted from 1, so sound3 - 1 is the slot in music; setSound3 wraps it back to 1 past the
     * last entry.
     */
    private static int sound3 = 1;
    /**
     * A tick plays numMusic[position] from its own pool, so ring positions must stay below this
     * array's length of eight.
     */
    private int[] numMusic = new int[]{
            R.raw.num1, R.raw.num2, R.raw.num3, R.raw.num4,
            R.raw.num5, R.raw.num6, R.raw.num7, R.raw.num8
    };
    private int[] music = new int[]{
            R.raw.tick_1, R.raw.tick_2, R.raw.tick_3, R.raw.tick_4,
            R.raw.tick_5, R.raw.tick_6
    };

    /**
     * Milliseconds between ticks, kept between play() calls so a later call can detect that tempo
     * or meter changed.
     */
    private int period;

    private Timer timer;
    private TimerTask timerTask;

    /**
     * Sized from numMusic, which must stay declared above this field because field initializers
     * run in order.
     */
    private SoundPool[] soundPool = new SoundPool[numMusic.length];
    /**
     * Filled asynchronously by each pool's load listener; slot i belongs to soundPool[i].
     */
    private int[] sampleIds = new int[numMusic.length];

    private int sampleIdDing;
    private int sampleIdMusic;

    private SoundPool soundPoolDing;

    private SoundPool soundPoolMusic;

    @Override
    public void initSetting() {
        StatusBarCompat.setStatusBarColor(RhythmActivity.this, getResources().getColor(R.color.nav_bg_color), true);
    }

    @Override
    public int getLayoutFile() {
        return R.layout.activity_rhythm;
    }

    @Override
    public void initView() {
        iv_share = findViewById(R.id.iv_share);
        iv_tishi = findViewById(R.id.iv_tishi);
        annularView = findViewById(R.id.annularView);
        // 设置圆环数量
        annularView.setCopiesNumber(bpcUp);
        iv_play = findViewById(R.id.iv_play);
        iv_pause = findViewById(R.id.iv_pause);
        tv_bpm = findViewById(R.id.tv_bpm);
        tv_bpc = findViewById(R.id.tv_bpc);
        iv_back = findViewById(R.id.iv_back);
        iv_sound1 = findViewById(R.id.iv_sound1);
        iv_sound2 = findViewById(R.id.iv_sound2);
        iv_sound3 = findViewById(R.id.iv_sound3);

    }


    @Override
    public void initEvent() {
        iv_share.setOnClickListener(this);
        iv_tishi.setOnClickListener(this);
        iv_play.setOnClickListener(this);
        iv_pause.setOnClickListener(this);
        tv_bpm.setOnClickListener(this);
        tv_bpc.setOnClickListener(this);
        iv_sound1.setOnClickListener(this);
        iv_sound2.setOnClickListener(this);
        iv_sound3.setOnClickListener(this);
        iv_back.setOnClickListener(this);

    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_play:
                play();
                break;
            case R.id.iv_pause:
                pause();
                break;
            case R.id.iv_sound1:
                sound1 = !sound1;
                setSound1();
                break;
            case R.id.iv_sound2:
                sound2 = !sound2;
                setSound2();
                break;
            case R.id.iv_sound3:
                // setSound3 wraps the counter and loads the matching sample.
                sound3++;
                setSound3();
                break;
            case R.id.iv_share:
                // Sharing opens here only when the check passes; onRequestPermissionsResult also
                // opens it for a granted FILE_CODE result.
                if (new PermissonUtils().checkFilePermission(RhythmActivity.this))
                    toShareDialog();
                break;

            case R.id.tv_bpm:
                // Stopping first records isPlaying, so onDismissListener restarts the metronome
                // only if it was running when the popup opened.
                pause();
                new BPMPopWindows(getContext(), bpm, 20, 300, onChangeBpmListener, onDismissListener)
                        .showAtLocation();
                break;
            case R.id.tv_bpc:
                pause();
                new BPCPopWindows(getContext(), bpcUp, bpcDown, onChangeBpcListener, onDismissListener)
                        .showAtLocation();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_tishi:
                startActivity(new Intent(getContext(), RuleActivity.class).putExtra("flag", 4));
                break;
        }
    }

    /**
     * The period is 240000 / bpm / bpcDown in integer milliseconds: 60 bpm over 4 gives 4000 / 4 =
     * 1000 ms, over 8 gives 500 ms. The timer fires at once and then every period, and each tick
     * is posted to the UI thread because it touches the view and the sound pools.
     */
    public void play() {
        final int oldPeriod = period;
        period = 240 * 1000 / bpm / bpcDown;
        iv_pause.setVisibility(View.VISIBLE);
        iv_play.setVisibility(View.GONE);
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // oldPeriod is the previous call's period, so if tempo or meter changed
                        // since then (including the first run, when it is 0) the first tick
                        // cancels this timer and calls play() again; that call's oldPeriod equals
                        // the new period, so it keeps running.
                        if (oldPeriod != period){
                            timer.cancel();
                            timer = null;
                            timerTask.cancel();
                            timerTask = null;
                            play();
                            return;
                        }
                        annularView.addPosition();
                        if (sound1) {
                            // The ring position picks both the pool and its sample id; the log
                            // marks each voiced tick's second and millisecond.
                            soundPool[annularView.getPosition()].play(sampleIds[annularView.getPosition()], 1, 1, 1, 0, 1);
							cal = Calendar.getInstance();
							Log.d("RhythmActivity", cal.get(Calendar.SECOND) + "-" + cal.get(Calendar.MILLISECOND));
                        }
                        if (annularView.getPosition() == 0) {
                            if (sound2) {
                                soundPoolDing.play(sampleIdDing, 1, 1, 1, 0, 1);
                            } else {
                                soundPoolMusic.play(sampleIdMusic, 1, 1, 1, 0, 1);
                            }

                        } else {
                            soundPoolMusic.play(sampleIdMusic, 1, 1, 1, 0, 1);
                        }
                    }

                });

            }
        };

        // The screen stays on only while ticking; pause() clears it.
        timer.schedule(timerTask, 0, period);
        annularView.setKeepScreenOn(true);

    }

	Calendar cal;


    /**
     * A hidden play button means playing; when already stopped it returns early, so timer and
     * timerTask, nulled below, are never cancelled while null. The ring position is reset to -1
     * and redrawn before the next play.
     */
    public void pause() {
        isPlaying = iv_play.getVisibility() == View.GONE;
        if (!isPlaying) return;
        timer.cancel();
        timer = null;
        timerTask.cancel();
        timerTask = null;
        iv_pause.setVisibility(View.GONE);
        iv_play.setVisibility(View.VISIBLE);
        annularView.setPosition(-1);
        annularView.invalidate();

        annularView.setKeepScreenOn(false);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Pools must exist before setSound3, which loads into soundPoolMusic; the setters then
        // redraw the controls from the static settings.
        initSoundPool();
        setBpm();
        setBpc();
        setSound1();
        setSound2();
        setSound3();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The timer is stopped before the pools it plays are released; onResume rebuilds them.
        pause();
        releaseSoundPool();
    }

    public void setBpm() {
        tv_bpm.setText(bpm + "");
        annularView.invalidate();
    }


    public void setBpc() {
        tv_bpc.setText(bpcUp + " / " + bpcDown + "");
        annularView.setCopiesNumber(bpcUp);
        annularView.invalidate();
    }

    public void setSound1() {
        if (sound1) {
            iv_sound1.setImageResource(R.mipmap.people_open);
        } else {
            iv_sound1.setImageResource(R.mipmap.people_close);
        }
    }

    public void setSound2() {
        if (sound2) {
            iv_sound2.setImageResource(R.mipmap.ding_open);
        } else {
            iv_sound2.setImageResource(R.mipmap.ding_close);
        }
    }

    /**
     * Wraps at music.length + 1: with six sounds, a click from 6 makes 7, which becomes 1. The new
     * sample id reaches sampleIdMusic through the load listener, so ticks switch sound once
     * loading finishes.
     */
    public void setSound3() {
        if (sound3 == music.length + 1)
            sound3 = 1;

        if (sound3 == 1) {
            iv_sound3.setImageResource(R.mipmap.music1);
        } else if (sound3 == 2) {
            iv_sound3.setImageResource(R.mipmap.music2);
        } else if (sound3 == 3) {
            iv_sound3.setImageResource(R.mipmap.music3);
        } else if (sound3 == 4) {
            iv_sound3.setImageResource(R.mipmap.music4);
        } else if (sound3 == 5) {
            iv_sound3.setImageResource(R.mipmap.music5);
        } else if (sound3 == 6) {
            iv_sound3.setImageResource(R.mipmap.music6);
        }
        soundPoolMusic.load(getContext(), music[sound3 - 1], 1);
    }


    /**
     * Creates one pool per counting voice plus one each for the ding and the tick sound, each with
     * up to 256 streams on the music stream. Loading is asynchronous; i is copied to a final index
     * so each listener stores its id in its own slot.
     */
    public void initSoundPool() {
        for (int i = 0; i < soundPool.length; i++) {
            soundPool[i] = new SoundPool(256, AudioManager.STREAM_MUSIC, 5);
            final int index = i;
            soundPool[i].setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    sampleIds[index] = sampleId;
                }
            });
            soundPool[i].load(getContext(), numMusic[i], 1);
        }


        soundPoolDing = new SoundPool(256, AudioManager.STREAM_MUSIC, 5);
        soundPoolDing.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                sampleIdDing = sampleId;
            }
        });
        soundPoolDing.load(getContext(), R.raw.ding, 1);


        soundPoolMusic = new SoundPool(256, AudioManager.STREAM_MUSIC, 5);
        soundPoolMusic.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                sampleIdMusic = sampleId;
            }
        });
        soundPoolMusic.load(getContext(), music[sound3 - 1], 1);


    }


    /**
     * Expects the pools from initSoundPool, which onResume creates before any onPause.
     */
    public void releaseSoundPool() {
        for (int i = 0; i < soundPool.length; i++) {
            soundPool[i].release();
        }
        soundPoolDing.release();
        soundPoolMusic.release();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * setBpm only updates the label; the new tempo takes effect in the next play(), which the
     * dismiss listener triggers when playback was running.
     */
    public OnChangeBpmListener onChangeBpmListener = new OnChangeBpmListener() {
        @Override
        public void onChangeBpm(int bpm) {
            RhythmActivity.this.bpm = bpm;
            setBpm();
        }
    };

    /**
     * bpcUp sets the ring's segment count and bpcDown feeds the period in play().
     */
    public OnChangeBpcListener onChangeBpcListener = new OnChangeBpcListener() {
        @Override
        public void onChangeBpc(int up, int down) {
            RhythmActivity.this.bpcUp = up;
            RhythmActivity.this.bpcDown = down;
            setBpc();
        }
    };
    public OnDismissListener onDismissListener = new OnDismissListener() {
        @Override
        public void OnDismiss() {
            if (isPlaying) {
                play();
            }


        }
    };


    public interface OnDismissListener {
        void OnDismiss();
    }

    public interface OnChangeBpmListener {
        void onChangeBpm(int bpm);
    }

    public interface OnChangeBpcListener {
        void onChangeBpc(int up, int down);
    }


    /**
     * On API 23 and up, a denial shows the settings dialog only when the system will no longer
     * show a rationale; a grant, or an empty result array, falls to the else branch and opens
     * sharing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            switch (requestCode) {
                case PermissonUtils.FILE_CODE:
                    if (grantResults.length > 0
                            && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                            new TipSettingDialog().show(RhythmActivity.this, requestCode);
                        }
                    } else {
                        toShareDialog();
                    }
                    break;

            }
        }

    }

    private void toShareDialog() {
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.getShareImage(1, 0);
    }

}
