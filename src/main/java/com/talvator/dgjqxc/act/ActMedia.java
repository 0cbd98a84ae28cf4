/*
 * Plays one live-stream URL, read from app preferences, in an ExoPlayer screen that can switch to
 * landscape fullscreen. onCreate sets up the window, wires the return, click-bar and fullscreen
 * buttons, then calls initPlayer to build the player and its listeners. The fullscreen flag gates
 * a 5-second auto-hide timer: it runs on a Timer thread and posts to the main-thread handler to
 * hide the custom control bar. PlayerView's controller visibility is mirrored onto that same bar.
 * onPause pauses playback, onResume creates the player if the field is null and then prepares and
 * plays, and onDestroy cancels the timer and pending posts and releases the player.
 */
package com.talvator.dgjqxc.act;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.ui.PlayerView;

import com.talvator.common.player.info.VideoInfo;
import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.biz.AppPreferences;
import app.ui.display.FullScreenUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频直播播放器（Media3 / ExoPlayer）。
 *
 * <p>支持横竖屏切换、全屏下自动隐藏控制栏，
 * 后台时自动暂停播放器，回到前台后自动恢复播放。</p>
 */
public class ActMedia extends BaseActvity {

    ExoPlayer player;
    PlayerView playerView;
    boolean wasPlaying = false;
    /**
     * Volatile because the TimerTask reads it on the Timer's background thread while the click
     * handler writes it on the main thread.
     */
    private volatile boolean fullscreen = false;
    private RelativeLayout controlBar = null;
    Handler handler;
    /**
     * Holds at most one pending auto-hide task, since every place that schedules or clicks cancels
     * the previous Timer first.
     */
    private Timer timer;

    private VideoInfo videoInfo;

    /**
     * 启动或重置自动隐藏控制栏的定时器。
     * 仅在全屏状态下生效，5 秒后隐藏控制栏。
     */
    private void scheduleAutoHideControls() {
        // Outside fullscreen nothing is scheduled, so the bar's visibility is left to the
        // controller listener.
        if (!fullscreen) return;
        // Cancelling first makes repeated calls restart the 5-second countdown instead of stacking
        // several hides.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Checked again because the user may have left fullscreen during the 5 seconds.
                if (!fullscreen) return;
                // View changes must run on the UI thread, so the hide goes through the main-looper
                // handler rather than running here.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        controlBar.setVisibility(View.GONE);
                    }
                });
            }
        }, 5 * 1000);
    }

    /**
     * 初始化 ExoPlayer 播放器并绑定到 PlayerView。
     * 首次进入时调用；播放器为空时 onResume 中也会调用。
     */
    private void initPlayer() {
        player = new ExoPlayer.Builder(this).build();
        playerView = findViewById(R.id.playerView);
        playerView.setPlayer(player);
        // Keeps the custom control bar in step with PlayerView's own controller: VISIBLE shows it,
        // and any other value hides it.
        playerView.setControllerVisibilityListener(new PlayerView.ControllerVisibilityListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                if (visibility == View.VISIBLE) {
                    controlBar.setVisibility(View.VISIBLE);
                } else {
                    controlBar.setVisibility(View.GONE);
                }
            }
        });
        // videoInfo must already be set; onCreate assigns it before calling initPlayer.
        MediaSource mediaSource = new DefaultMediaSourceFactory(this).createMediaSource(MediaItem.fromUri(videoInfo.getUrl()));
        player.setMediaSource(mediaSource);

        // Playback starts once the player is prepared; initPlayer itself never calls prepare, and
        // onResume does that after onCreate.
        player.setPlayWhenReady(true);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                Player.Listener.super.onPlaybackStateChanged(state);
                Log.e("media", "STATE CHANGE:" + state);
                // 播放结束后重新开始播放
                if (state == Player.STATE_ENDED) {
                    // Stopping, seeking to the default position, preparing and playing again makes
                    // an ended stream start over from the beginning.
                    player.stop();
                    player.seekToDefaultPosition();
                    player.prepare();
                    player.play();
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                Player.Listener.super.onPlayerError(error);
                Log.e("media", error.getErrorCodeName());
            }
        });
    }

    /**
     * 全屏下点击空白区域：取消自动隐藏定时器，
     * 并通过 PlayerView 的 performClick 切换控制栏可见性。
     */
    public void onClickEmptyArea(View view) {
        if (!fullscreen) return;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Clicking PlayerView toggles its controller, and that change reaches controlBar through
        // the visibility listener.
        playerView.performClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 保持屏幕常亮，直播播放时避免自动锁屏
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 默认竖屏方向
        this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // 设置状态栏颜色
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0xFF282828);
        }
        this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.act_media_layout);

        // Bound to the main looper so runnables posted from the Timer thread run on the UI thread.
        handler = new Handler(Looper.getMainLooper());

        controlBar = (RelativeLayout) findViewById(R.id.core_bar);

        String zhiboUrl = AppPreferences.getUrlZhiboDirect();
        videoInfo = new VideoInfo(getString(R.string.title_zhibo), zhiboUrl);

        TextView tvTitle = (TextView) findViewById(R.id.tv_signal);
        tvTitle.setText(videoInfo.getTitle());

        ImageButton m_imgbtn_return = (ImageButton) findViewById(R.id.ibtn_return);
        m_imgbtn_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        RelativeLayout back = findViewById(R.id.click_bar);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forwards to the return button, so tapping either of them finishes the activity.
                m_imgbtn_return.performClick();
            }
        });

        ImageButton fs = findViewById(R.id.ibtn_screen);
        fs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both branches switch orientation, toggle immersive mode and swap the button
                // drawable; only entering fullscreen starts the auto-hide timer.
                if (fullscreen) {
                    setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    FullScreenUtils.toggleImmersiveMode(ActMedia.this);
                    fullscreen = false;
                    fs.setBackgroundResource(R.drawable.item_screen_quite);
                } else {
                    setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    FullScreenUtils.toggleImmersiveMode(ActMedia.this);
                    fullscreen = true;
                    fs.setBackgroundResource(R.drawable.item_screen_fullscreen);
                    scheduleAutoHideControls();
                }
            }
        });

        initPlayer();
    }

    @Override
    protected void onDestroy() {
        Log.e("media", "stop and release");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Drops any hide runnable that was already posted, so it cannot touch controlBar after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Sets wasPlaying only when the player was actually playing at pause time.
        if (player != null && player.isPlaying()) {
            wasPlaying = true;
            player.pause();
        }
        WebUtils.markClick(this, "player-ActMedia");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebUtils.markLoad(this, "player-ActMedia");
        // Both branches do the same work: create the player if it is null, then prepare and play,
        // so playback resumes whether or not it was playing before the pause; the branch only
        // clears wasPlaying.
        if (wasPlaying) {
            wasPlaying = false;
            if (player == null) {
                initPlayer();
            }
            player.prepare();
            player.play();
        } else {
            if (player == null) {
                initPlayer();
            }
            player.prepare();
            player.play();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
