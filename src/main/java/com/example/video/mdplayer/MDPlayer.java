/*
 * A RelativeLayout that wraps an IjkVideoView with its own controls: play and pause, a 0 to 1000
 * seek bar, orientation and full-screen switching, a screen lock, volume and brightness swipes, a
 * mobile-network tip, a preview cut-off for trial users, and a download button that saves a video
 * and then encrypts it. Clicks, seek-bar and gesture callbacks, player callbacks and a
 * connectivity receiver all feed setPlayState, showControls and hideControls. A main-looper
 * handler runs timed work by message code: progress ticks, auto-hide, pending seeks and retries.
 * Views are reached through ViewHelper, and each chain starts with findView. The two static maps
 * share download progress and cancelable tasks across player instances, keyed by the plain save
 * path.
 */
package com.example.video.mdplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.example.Bean.VideoBean;
import com.example.Views.AlertDialogBuilder;
import com.example.Views.IconFontTextView;
import com.example.util.FileEncryptor;
import com.example.util.PrefsHelper;
import com.example.video.VideoReporter;
import com.example.video.util.NetworkUtils;
import com.example.video.util.ScreenUtils;
import com.example.video.widget.IjkVideoView;
import com.fenvatec.zhuzhiyishi.Activity.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.xutils.http.RequestParams;
import org.xutils.x;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;

public class MDPlayer extends RelativeLayout {
    /**
     * Names accepted by setScaleType; each maps to an aspect-ratio index from 0 to 5 on the
     * IjkVideoView, and any other string leaves the ratio unchanged.
     */
    public static final String SCALE_FIT_PARENT = "fitParent";
    public static final String SCALE_FILL_PARENT = "fillParent";
    public static final String SCALE_WRAP_CONTENT = "wrapContent";
    public static final String SCALE_FIT_XY = "fitXY";
    public static final String SCALE_RATIO_16_9 = "16:9";
    public static final String SCALE_RATIO_4_3 = "4:3";
    private static final int previewMinutes = 5;
    private static final int STATE_PREPARED = 1;
    private static final int STATE_STARTED = 2;
    private static final int STATE_RETRY = 3;
    private static final int STATE_SEEKING = 4;
    private static final int STATE_STOPPED = 6;
    /**
     * Shared by every player instance, keyed by the unencrypted save path. onLoading adds or
     * refreshes an entry, and completion, error and pause remove it. refreshDownloadButton reads
     * it to tell whether a file is still downloading.
     */
    public static HashMap<String, VideoBean> downloadingVideos = new HashMap<>();
    /**
     * Holds the in-flight request per save path, put in onStarted, so that a pause click on any
     * player showing that path can cancel it; success and error remove the entry.
     */
    public static final ConcurrentHashMap<String, Callback.Cancelable> downloadTasks = new ConcurrentHashMap<>(5);
    private View rootView;
    private IjkVideoView videoView;
    private FrameLayout prepareLayout;
    private SeekBar seekBar;
    private AudioManager audioManager;
    private int maxVolume;
    private Context context;
    private Activity activity;
    private boolean libraryLoaded;
    private String currentVideoPath;
    private ViewHelper viewHelper;
    private long pauseTimeMillis;
    private boolean isFullScreen;
    private long durationMillis;
    /**
     * When true, dragging the seek bar seeks on every progress change with music muted; when
     * false, the seek happens once in onStopTrackingTouch.
     */
    private boolean seekWhileDragging;
    private boolean isDragging;
    private NetChangeReceiver netChangeReceiver;
    private NetChangeListener netChangeListener;
    private OrientationEventListener orientationListener;
    private int screenWidth;
    private String appId;
    private String reportApiUrl;
    private String cptId;
    private String videoId;
    private String userId;
    private boolean controlsVisible;
    private boolean isPortrait;
    private ErrorCallback errorListener;
    private InfoCallback infoListener;
    private PreparedCallback preparedListener;
    /**
     * Playback position in ms kept across pause and resume and used by the mobile-tip continue
     * button and switchVideo; savePosition sets it to -1 for live streams.
     */
    private int savedPosition;
    private Callback.Cancelable downloadTask;
    private String videoFilePath;
    private String videoEncryptPath;
    private String encryptKey = "YOUR_ENCRYPTION_KEY";// 加密解密使用的密钥
    private boolean trialUser;
    private boolean vipUser;
    /**
     * Written by onLoading and read by downloadHandler, so the percent shown is the latest value
     * at the moment the message is handled.
     */
    private String downloadProgressText;
    private String downloadUrl;
    private boolean downloadPaused = false;//视频是否暂停下载
    private PriorityExecutor downloadExecutor = new PriorityExecutor(2, true);
    private String remoteUrl;
    /**
     * Toggled by the lock button; in landscape a locked player shows only the lock button when
     * controls are requested.
     */
    private boolean locked = false;
    /**
     * Created without a looper argument, so it runs on the thread that builds the player. Message
     * 1 restyles the download button as a small round badge showing downloadProgressText.
     */
    Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                IconFontTextView view = (IconFontTextView) viewHelper.findView(R.id.btn_download_video).targetView;
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                view.setBackground(getResources().getDrawable(R.drawable.round));
                view.setText(downloadProgressText);
            }
        }
    };
    /**
     * Values held in playState. They are instance ints, separate from the static STATE_ constants
     * above, and setPlayState compares against these.
     */
    private int STATE_ERROR = -1;
    private int STATE_IDLE = 0;
    private int STATE_BUFFERING = 1;
    private int STATE_PLAYING = 2;
    private int STATE_PAUSED = 3;
    private int STATE_COMPLETED = 4;
    /**
     * Current playback state, changed only through setPlayState or togglePlayback; togglePlayback
     * and onHostResume branch on it.
     */
    private int playState = STATE_IDLE;
    private boolean isLive = false;
    private boolean portraitLock = false;
    private boolean hideAllControls = false;
    private boolean autoHideTopBar = true;
    private boolean gesturesEnabled = false;
    private boolean playerReady = false;
    private boolean showMobileTip = true;
    /**
     * Default auto-hide delay for the controls in ms, passed to showControls after taps,
     * preparation and seeks.
     */
    private int controlTimeoutMillis = 3000;
    /**
     * One listener for every control button, dispatched on view id; each branch works on the
     * shared fields of the player.
     */
    private final View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.view_jky_player_fullscreen) {
                toggleOrientation();
            } else if (view.getId() == R.id.app_video_play) {
                togglePlayback();
                showControls(controlTimeoutMillis);
            } else if (view.getId() == R.id.lock_screen) {
                ImageView button = (ImageView) view;
                if (locked) {
                    locked = false;
                    button.setImageResource(R.drawable.unlock);
                    showControls(1000);
                } else {
                    locked = true;
                    button.setImageResource(R.drawable.lock);
                    showControls(1000);
                }
            } else if (view.getId() == R.id.app_video_finish) {
                // In fullscreen, or in portrait, this leaves the activity. Otherwise it only
                // requests portrait.
                if (isFullScreen || isPortrait) {
                    activity.finish();
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } else if (view.getId() == R.id.view_jky_player_tv_continue) {
                // Continue on the mobile-network tip: clearing showMobileTip makes
                // playFromPosition skip the tip and unregister the network receiver, and playback
                // resumes from savedPosition.
                showMobileTip = false;
                viewHelper.findView(R.id.view_jky_player_tip_control).hide();
                playFromPosition(currentVideoPath, savedPosition);
            } else if (view.getId() == R.id.btn_download_video) {
                final IconFontTextView button = (IconFontTextView) view;
                // The button's text is its state: the download string, the delete string, the
                // continue text, or a percent while downloading. Each branch below confirms in a
                // dialog before acting.
                String text = button.getText().toString().trim();
                LogUtils.e("视频buttontext" + text);
                if (getResources().getString(R.string.download).equals(text)) {//下载视频
                    // Trial users without VIP get the VIP dialog instead of a download.
                    if (trialUser && !vipUser) {
                        showVipDialog(context);
                    } else {
                        final AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(getContext());
                        dialogBuilder.build().setTitle(getResources().getString(R.string.app_tip)).setMessage("是否下载该视频课程？").setPositiveButton(getResources().getString(R.string.sure), new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //开始下载视频
                                if (ObjectUtils.isNotEmpty(downloadUrl)) {
                                    // A file already at the encrypted path means the video is
                                    // stored, so no second download starts.
                                    if (!FileUtils.isFileExists(videoEncryptPath)) {
                                        LogUtils.e("" + videoEncryptPath);
                                        startDownload(downloadUrl, videoFilePath, videoEncryptPath, button);  //视频下载
                                    } else {
                                        ToastUtils.showShort("视频已下载");
                                    }
                                } else {
                                    ToastUtils.showShort("下载地址不存在，请返回重新尝试！");
                                }
                            }
                        }).setNegativeButton(getResources().getString(R.string.cancel), new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        }).show();
                    }
                } else if (getResources().getString(R.string.delete).equals(text)) {//删除视频
                    final AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(getContext());
                    dialogBuilder.build().setTitle(getResources().getString(R.string.app_tip)).setMessage("确定删除此项视频？").setPositiveButton(getResources().getString(R.string.sure), new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LogUtils.e("===videoEncryptPath===" + videoEncryptPath);
                            LogUtils.e("===FileUtils.isFileExists(videoEncryptPath)==" + FileUtils.isFileExists(videoEncryptPath));
                            // Only the encrypted file is deleted; the button goes back to the
                            // download text only when the delete reports success.
                            if (FileUtils.isFileExists(videoEncryptPath)) {
                                boolean isDelete = FileUtils.delete(videoEncryptPath);
                                LogUtils.e("删除视频===" + isDelete);
                                if (isDelete) {
                                    button.setText(getResources().getString(R.string.download));
                                }
                            }
                        }
                    }).setNegativeButton(getResources().getString(R.string.cancel), new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    }).show();
                } else if ("继续".equals(button.getText())) {   //继续下载视频
                    final AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(getContext());
                    dialogBuilder.build().setTitle(getResources().getString(R.string.app_tip)).setMessage("是否继续下载该课程？").setPositiveButton(getResources().getString(R.string.sure), new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Resumes into the same save path; startDownload enables auto-resume,
                            // so a partial file can continue.
                            downloadPaused = false;
                            startDownload(downloadUrl, videoFilePath, videoEncryptPath, button);
                        }
                    }).setNegativeButton(getResources().getString(R.string.cancel), new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    }).show();
                } else {
                    // Any other text, in practice a percent, means a download is running, so this
                    // branch offers to pause it.
                    final AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(getContext());
                    dialogBuilder.build().setTitle(getResources().getString(R.string.app_tip)).setMessage("是否暂停下载该课程？").setPositiveButton(getResources().getString(R.string.sure), new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            downloadPaused = true;
                            // The task is looked up in the shared map by path, so a download
                            // started from another player instance can also be paused here; a
                            // missing task is skipped.
                            Callback.Cancelable loadingTask = downloadTasks.get(videoFilePath);
                            if (loadingTask != null){
                                loadingTask.cancel();
                            }
                            button.setText("继续");
                            // Removing the entry keeps refreshDownloadButton from treating this
                            // path as still downloading.
                            downloadingVideos.remove(videoFilePath);
                        }
                    }).setNegativeButton(getResources().getString(R.string.cancel), new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    }).show();
                }
            }
        }
    };
    /**
     * -1 marks "not captured yet". The first brightness or volume step of a swipe reads the
     * current value, and onGestureEnd resets both so each swipe starts from the live setting.
     */
    private float initialBrightness = -1;
    private int initialVolume = -1;
    /**
     * Target of a pending gesture seek in ms, or -1 when none; message 3 applies it and resets it
     * to -1.
     */
    private long seekTargetMillis = -1;
    /**
     * Delay in ms before a live stream replays after an error; 5 * 1000 is five seconds, and 0 or
     * less turns the retry off.
     */
    private long retryDelay = 5 * 1000;
    /**
     * No-op until setOnCompletionListener replaces it; run after the state is set to completed.
     */
    private Runnable completionRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };
    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                viewHelper.findView(R.id.view_jky_player_tip_control).hide();
                // Seek-bar progress is in thousandths of the duration. For example, durationMillis
                // 600000 at progress 250 gives 150000 ms, shown as 02:30.
                int time = (int) (durationMillis * progress * 1.0 / 1000);
                String timeText = formatTime(time);
                LogUtils.e("底部进度条拖拽" + "--time：" + time / 1000);
                if (seekWhileDragging) {
                    videoView.seekTo(time);
                }
                viewHelper.findView(R.id.app_video_currentTime).setText(timeText);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isDragging = true;//拖动标志
            // A one-hour timeout keeps the controls up for the whole drag; onStopTrackingTouch
            // brings back the normal delay.
            showControls(3600000);
            // Stopping the ticks keeps updateProgress from moving the thumb under the user's
            // finger.
            uiHandler.removeMessages(1);
            if (seekWhileDragging) {
                //mute other audios temporary
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (!seekWhileDragging) {
                //拖到指定进度播放
                videoView.seekTo((int) (durationMillis * seekBar.getProgress() * 1.0 / 1000));
            }
            showControls(controlTimeoutMillis);
            uiHandler.removeMessages(1);
            // Unmuted on every release, whether or not the drag muted.
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            isDragging = false;
            // Ticks restart one second later, after the seek has had time to move the position.
            uiHandler.sendEmptyMessageDelayed(1, 1000);
        }
    };
    /**
     * Runs on the main looper. Message codes: 1 refreshes the progress, 2 hides the controls, 3
     * applies a pending gesture seek, 4 hides the volume, brightness and seek boxes, 5 replays the
     * current path, and 6 hides the controls together with the lock button.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    updateProgress();
                    // The tick reschedules itself while no drag is in progress and the controls
                    // are visible, or, for a trial viewer without VIP, while the video plays, so
                    // the trial limit holds without a touch.
                    if (!isDragging && (controlsVisible || trialUser && !vipUser && videoView.isPlaying())) {
                        msg = obtainMessage(1);
                        sendMessageDelayed(msg, 1000);
                        updatePlayButton();
                    }
                    break;
                case 2:
                    hideControls(false);
                    break;
                case 3:
                    // Live streams ignore pending seeks; the target is cleared after use so a
                    // later message 3 does nothing.
                    if (!isLive && seekTargetMillis >= 0) {
                        videoView.seekTo((int) seekTargetMillis);
                        seekTargetMillis = -1;
                    }
                    break;
                case 4:
                    viewHelper.findView(R.id.app_video_volume_box).hide();
                    viewHelper.findView(R.id.app_video_brightness_box).hide();
                    viewHelper.findView(R.id.app_video_fastForward_box).hide();
                    break;
                // Sent by the live-stream error retry; it restarts from position 0 through
                // playVideo.
                case 5:
                    playVideo(currentVideoPath);
                    break;
                // Scheduled by showControls, including the locked landscape case, so the lock
                // button disappears along with the bars.
                case 6:
                    hideControls(false);
                    viewHelper.findView(R.id.lock_screen).hide();
                    break;
            }
        }
    };
    /**
     * 300000 ms is five minutes. updateProgress and seekByGesture stop trial playback without VIP
     * at this position.
     */
    private int trialLimitMillis = 300000;

    public MDPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // The context must be an Activity; any other Context fails this cast.
        this.activity = (Activity) this.context;
        // Everything else is set up here, so the player is usable right after construction.
        initPlayer();
    }


    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isTrialUser() {
        return trialUser;
    }

    public void setTrialUser(boolean trialUser) {
        this.trialUser = trialUser;
    }

    public boolean isVipUser() {
        return vipUser;
    }

    public void setVipUser(boolean vipUser) {
        this.vipUser = vipUser;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public String getVideoFilePath() {
        return videoFilePath;
    }

    public void setVideoFilePath(String videoFilePath) {
        this.videoFilePath = videoFilePath;
    }

    public String getVideoEncryptPath() {
        return videoEncryptPath;
    }

    public void setVideoEncryptPath(String videoEncryptPath) {
        this.videoEncryptPath = videoEncryptPath;
    }

    public boolean isDownloadPaused() {
        return downloadPaused;
    }

    public void setDownloadPaused(boolean downloadPaused) {
        this.downloadPaused = downloadPaused;
    }

    public MDPlayer(Context context) {
        this(context, null);
    }

    public MDPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Same as refreshDownloadButton; call it after the file paths are set, because the in-progress
     * branch compares against videoFilePath.
     */
    public void initDownloadButton(String savePath, String encryptPath) {
        LogUtils.e("初始化视频下载按钮");
        refreshDownloadButton(savePath, encryptPath);
    }

    public void setRetryDelay(long delay) {
        this.retryDelay = delay;
    }

    public MDPlayer setTitle(CharSequence title) {
        viewHelper.findView(R.id.app_video_title).setText(title);
        return this;
    }

    /**
     * From completed, it restarts from 0. From playing, it pauses. In any other state, it starts
     * playback. The icon is refreshed afterwards.
     */
    private void togglePlayback() {
        if (playState == STATE_COMPLETED) {
            if (portraitLock) {
            }
            videoView.seekTo(0);
            videoView.start();
            playState = STATE_PLAYING;
        } else if (videoView.isPlaying()) {
            // The state is set before pausing; setPlayState only logs for paused.
            setPlayState(STATE_PAUSED);
            videoView.pause();
        } else {
            videoView.start();
            playState = STATE_PLAYING;
        }
        updatePlayButton();
    }

    /**
     * The icon follows the player's actual isPlaying result, not playState.
     */
    private void updatePlayButton() {
        if (videoView.isPlaying()) {
            viewHelper.findView(R.id.app_video_play).setImageResource(R.drawable.ic_pause);
        } else {
            viewHelper.findView(R.id.app_video_play).setImageResource(R.drawable.ic_play);
        }
    }

    /**
     * 显示控制面板
     */
    private void showControls(int timeoutMillis) {
        if (hideAllControls) {
            setBottomBarVisible(false);
            setPortraitLock(false);
            setTopBarVisible(false);
        } else {
            // The bars are built only when they are hidden and the player is prepared; otherwise
            // only the icon, tick and hide timer below are refreshed.
            if (!controlsVisible && playerReady) {
                LogUtils.e("yes");
                if (!autoHideTopBar && isPortrait) {
                    setTopBarVisible(false);
                } else {
                    setTopBarVisible(true);
                }
                // The lock button is offered only in landscape; in portrait the top bar stays
                // hidden.
                if (getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setPortraitLock(true);//横屏显示播放锁
                    viewHelper.findView(R.id.lock_screen).show();
                    setTopBarVisible(true);
                    LogUtils.e("yes---横屏");
                    // Locked landscape shows the lock button alone and returns early, so
                    // controlsVisible stays false and no tick or message 2 is scheduled.
                    if (locked) {
                        setBottomBarVisible(false);
                        setPortraitLock(true);
                        viewHelper.findView(R.id.lock_screen).show();
                        setTopBarVisible(false);
                        uiHandler.removeMessages(6);
                        // timeoutMillis 0 means no auto-hide is scheduled. onHostPause relies on
                        // this.
                        if (timeoutMillis != 0) {
                            uiHandler.sendMessageDelayed(uiHandler.obtainMessage(6), timeoutMillis);//设置一段时间后隐藏播放锁
                        }
                        return;
                    }
                } else {
                    LogUtils.e("yes---竖屏");

                    setTopBarVisible(false);
                }
                if (portraitLock) {
                }

                // A path containing guide.mp4 never shows the bottom bar; other paths show it,
                // with the download button hidden for trial users.
                if (currentVideoPath.contains("guide.mp4")) {
                    setBottomBarVisible(false);
                } else {
                    setBottomBarVisible(true);
                    if (trialUser) {
                        viewHelper.findView(R.id.btn_download_video).hide();
                    } else {
                        viewHelper.findView(R.id.btn_download_video).show();
                    }
                }
                // Any earlier message 6 is dropped so only the latest timeout hides the controls
                // and lock.
                uiHandler.removeMessages(6);
                if (timeoutMillis != 0) {
                    uiHandler.sendMessageDelayed(uiHandler.obtainMessage(6), timeoutMillis);//设置一段时间后隐藏播放锁
                }
                if (!isFullScreen) {
                    viewHelper.findView(R.id.view_jky_player_fullscreen).show();
                }
                controlsVisible = true;
            }
            // This runs even when the controls were already visible, so each call restarts the
            // progress tick and resets the hide timer.
            updatePlayButton();

            uiHandler.sendEmptyMessage(1);
            uiHandler.removeMessages(2);
            if (timeoutMillis != 0) {
                uiHandler.sendMessageDelayed(uiHandler.obtainMessage(2), timeoutMillis);
            }
        }
    }

    /**
     * Live streams hide play, times, seek bar and download and show the number view instead, every
     * time the bar is toggled.
     */
    private void setBottomBarVisible(boolean isVisible) {
        viewHelper.findView(R.id.app_video_bottom_box).setVisibility(isVisible ? View.VISIBLE : View.GONE);

        if (isLive) {
            viewHelper.findView(R.id.app_video_play).hide();
            viewHelper.findView(R.id.app_video_currentTime).hide();
            viewHelper.findView(R.id.app_video_endTime).hide();
            viewHelper.findView(R.id.app_video_seekBar).hide();
            viewHelper.findView(R.id.view_jky_player_tv_number).show();
            viewHelper.findView(R.id.btn_download_video).hide();
        }
    }

    private void setTopBarVisible(boolean isVisible) {
        LogUtils.e("yes---" + isVisible);
        viewHelper.findView(R.id.app_video_top_box).setVisibility(isVisible ? View.VISIBLE : View.GONE);

        if (isLive) {
        }
    }

    public void initPlayer() {
        try {
            // If the native libraries fail to load, libraryLoaded stays false: playFromPosition
            // will not play and an error tip is shown at the end of setup.
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            libraryLoaded = true;
        } catch (Throwable e) {
            Log.e("GiraffePlayer", "loadLibraries error", e);
        }
        // Width in pixels read once here; onScroll uses it to split volume (right half) from
        // brightness (left half).
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        viewHelper = new ViewHelper(activity);
        rootView = inflate(context, R.layout.view_super_player, this);

        videoView = rootView.findViewById(R.id.video_view);
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(IMediaPlayer mp) {
                setPlayState(STATE_COMPLETED);
                completionRunnable.run();
            }
        });
        // Returning true tells the player the error was handled here; state becomes error and the
        // optional listener gets the codes.
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                setPlayState(STATE_ERROR);
                if (errorListener != null) {
                    errorListener.onError(what, extra);
                }
                return true;
            }
        });
        /**播放中加载转圈显示**/
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // Buffering start shows the spinner; buffering end and first rendered frame count
                // as playing, which also hides the prepare overlay.
                switch (what) {
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        setPlayState(STATE_BUFFERING);
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        setPlayState(STATE_PLAYING);
                        break;
                    case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        setPlayState(STATE_PLAYING);
                        break;
                    case 10002:
                        // 12 表示未知状态
                        setPlayState(12);
                        break;
                }
                if (infoListener != null) {
                    infoListener.onInfo(what, extra);
                }
                // Returning false leaves the info event to the player's own handling as well.
                return false;
            }
        });
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // playerReady gates showControls, single tap and double tap until preparation
                // finishes.
                playerReady = true;
                // After 500 ms the controls are hidden and then shown again, which rebuilds the
                // bars and starts the normal auto-hide.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideControls(false);
                        showControls(controlTimeoutMillis);
                    }
                }, 500);
                if (preparedListener != null) {
                    preparedListener.onPreparedReady();
                }
            }
        });
        prepareLayout = rootView.findViewById(R.id.prepare_layout);
        prepareLayout.setVisibility(VISIBLE);
        seekBar = rootView.findViewById(R.id.app_video_seekBar);
        // Fixes the 0 to 1000 scale used by every progress-to-time conversion in this class.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(seekBarListener);

        viewHelper.findView(R.id.app_video_play).setClickListener(clickListener);
        viewHelper.findView(R.id.view_jky_player_fullscreen).setClickListener(clickListener);
        viewHelper.findView(R.id.app_video_finish).setClickListener(clickListener);
        viewHelper.findView(R.id.view_jky_player_tv_continue).setClickListener(clickListener);
        viewHelper.findView(R.id.btn_download_video).setClickListener(clickListener);
        viewHelper.findView(R.id.lock_screen).setClickListener(clickListener);
        // The lock starts unlocked and hidden; showControls shows it only in landscape.
        viewHelper.findView(R.id.lock_screen).setImageResource(R.drawable.unlock);
        viewHelper.findView(R.id.lock_screen).hide();
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        final GestureDetector gestureDetector = new GestureDetector(activity, new GestureListener());
        View videoBox = rootView.findViewById(R.id.app_video_box);
        videoBox.setClickable(true);
        // Gestures go to the detector first; a finger lift the detector does not consume ends the
        // swipe.
        videoBox.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consumed = gestureDetector.onTouchEvent(event);
                if (!consumed) {
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            // The lift clears the captured volume and brightness and flushes any
                            // pending seek.
                            onGestureEnd();
                            consumed = false;
                    }
                }
                return consumed;
            }
        });

        // Enabled after a rotation by updateLayoutForOrientation. Once the physical tilt matches
        // the current layout, it hands the orientation back to the sensor and disables itself.
        orientationListener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int rotation) {
                // Near upright (0 to 30, 330 and up, 150 to 210 degrees) counts as portrait, and
                // 90 to 120 or 240 to 300 counts as landscape. An unknown angle, -1, matches
                // neither range.
                if (((rotation >= 0) && (rotation <= 30)) || (rotation >= 330) || (rotation >= 150 && rotation <= 210)) {
                    if (isPortrait) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        orientationListener.disable();
                    }
                } else if (((rotation >= 90) && (rotation <= 120)) || (rotation >= 240 && rotation <= 300)) {
                    if (!isPortrait) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        orientationListener.disable();
                    }
                }
            }
        };
        if (isFullScreen) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }


        // Computed from the display once here; onConfigurationChanged keeps it current.
        isPortrait = getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        resetViews();
        if (!libraryLoaded) {
            showErrorTip(activity.getResources().getString(R.string.not_support), "重试");
        }
    }

    /**
     * 手势结束
     */
    private void onGestureEnd() {
        // Reset to -1 so the next swipe reads fresh volume and brightness.
        initialVolume = -1;
        initialBrightness = -1f;
        // A pending gesture seek is applied right away, replacing any queued message 3.
        if (seekTargetMillis >= 0) {
            uiHandler.removeMessages(3);
            uiHandler.sendEmptyMessage(3);
        }
        uiHandler.removeMessages(4);
        // The gesture boxes stay visible for 500 ms after the finger lifts.
        uiHandler.sendEmptyMessageDelayed(4, 500);
    }

    /**
     * Central state switch: it records the state and then adjusts views, ticks and retries for it.
     */
    private void setPlayState(int playState) {
        this.playState = playState;
        // On completion of non-live media, ticks stop and all overlays are cleared.
        if (!isLive && (playState == STATE_COMPLETED)) {
            uiHandler.removeMessages(1);
            resetViews();
            if (portraitLock) {

            }
            LogUtils.e("time====播放完成");
        } else if (playState == STATE_ERROR) {
            // Errors stop the ticks and show the retry tip. Only live streams also schedule an
            // automatic replay via message 5.
            uiHandler.removeMessages(1);
            resetViews();
            if (isLive) {
                showErrorTip(activity.getResources().getString(R.string.small_problem), "重试");
                if (retryDelay > 0) {
                    uiHandler.sendEmptyMessageDelayed(5, retryDelay);
                }
            } else {
                showErrorTip(activity.getResources().getString(R.string.small_problem), "重试");
            }
        } else if (playState == STATE_BUFFERING) {
            // resetViews hides the spinner, so it is shown again after the reset.
            resetViews();
            viewHelper.findView(R.id.app_video_loading).show();
            LogUtils.e("time====加载中");
        } else if (playState == STATE_PLAYING) {
            // The first playing state removes the prepare overlay that resetPlayback and release
            // put back.
            if (prepareLayout.getVisibility() == VISIBLE) {
                prepareLayout.setVisibility(GONE);
            }
            resetViews();
            LogUtils.e("time====开始播放");
        } else if (playState == STATE_PAUSED) {
            LogUtils.e("time====暂停");
        } else if (playState == 12) {
            LogUtils.e("time====未知状态");
        }
    }

    /**
     * Hides the spinner, tip and both bars; the fullscreen button is made invisible rather than
     * gone, so it keeps its layout space.
     */
    private void resetViews() {
        viewHelper.findView(R.id.app_video_loading).hide();
        viewHelper.findView(R.id.view_jky_player_fullscreen).makeInvisible();
        viewHelper.findView(R.id.view_jky_player_tip_control).hide();
        setBottomBarVisible(false);
        setTopBarVisible(false);
    }

    /**
     * Call this from the host's onPause. playState is left as playing, so onHostResume knows to
     * restart.
     */
    public void onHostPause() {
        pauseTimeMillis = System.currentTimeMillis();
        // A timeout of 0 shows the controls with no auto-hide.
        showControls(0);
        // Only a playing video is paused; live streams keep no position.
        if (playState == STATE_PLAYING) {
            videoView.pause();
            if (!isLive) {
                LogUtils.e("视频播放暂停---位置：" + savedPosition);
                savedPosition = videoView.getCurrentPosition();
            }
        }
    }

    /**
     * Call this from the host's onResume. Live streams restart from 0; other media seeks to
     * savedPosition when it is positive.
     */
    public void onHostResume() {
        pauseTimeMillis = 0;

        if (playState == STATE_PLAYING) {
            if (isLive) {
                videoView.seekTo(0);
            } else {
                if (savedPosition > 0) {
                    videoView.seekTo(savedPosition);
                }
            }
            videoView.start();
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // Called by the view system after rotation, if the activity handles orientation changes
        // itself.
        isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        updateLayoutForOrientation(isPortrait);
    }

    private void updateLayoutForOrientation(boolean isPortrait) {
        // Skipped in full-screen mode, where setFullScreen owns the layout; the work is posted so
        // it runs after the configuration change finishes.
        if (videoView != null && !isFullScreen) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // 根据屏幕方向更新布局参数
                    setWindowFullScreenFlag(!isPortrait);
                    // Portrait gives a 16:9 box across the screen width. For example, a width of
                    // 1080 gives a height of 1080 * 9 / 16 = 607 after integer division.
                    if (isPortrait) {
                        //竖屏，宽度为屏幕宽度
                        int screenWidth = ScreenUtils.getScreenWidth(activity);
                        ViewGroup.LayoutParams layoutParams = getLayoutParams();
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        layoutParams.width = screenWidth;
                        layoutParams.height = screenWidth * 9 / 16; // 按16:9计算高度
                        setLayoutParams(layoutParams);
                        requestLayout();
                    } else {
                        //横屏，铺满屏幕

                        int height = activity.getResources().getDisplayMetrics().heightPixels; // 获取屏幕高度
                        // Landscape fills the whole display; the window full-screen flag was
                        // already set above for non-portrait.
                        int width = activity.getResources().getDisplayMetrics().widthPixels; // 获取屏幕宽度
                        ViewGroup.LayoutParams layoutParams = getLayoutParams();
                        layoutParams.height = height; // 设置高度为屏幕高度
                        layoutParams.width = width; // 设置宽度为屏幕宽度
                        setLayoutParams(layoutParams);
                    }
                    updateFullscreenIcon();
                }
            });
            // Armed here so the sensor regains control once the device is physically turned to
            // match.
            orientationListener.enable();
        }
    }


    /**
     * Hides or shows the support action bar only when the host is an AppCompatActivity, then sets
     * the window flags.
     */
    private void setFullScreenMode(boolean fullScreen) {
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                if (fullScreen) {
                    actionBar.hide();
                } else {
                    actionBar.show();
                }
            }
        }
        setWindowFullScreenFlag(fullScreen);
    }

    /**
     * Sets or clears FLAG_FULLSCREEN through the window attributes and pairs it with
     * FLAG_LAYOUT_NO_LIMITS.
     */
    private void setWindowFullScreenFlag(boolean isFullScreen) {
        if (activity != null) {
            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            if (isFullScreen) {
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                activity.getWindow().setAttributes(attrs);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } else {
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.getWindow().setAttributes(attrs);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        }
    }

    /**
     * Teardown order: restore the overlay, drop the network receiver and orientation listener,
     * clear all pending handler work so no tick touches the player, then stop playback.
     */
    public void release() {
        prepareLayout.setVisibility(VISIBLE);
        unregisterNetReceiver();
        orientationListener.disable();
        uiHandler.removeCallbacksAndMessages(null);
        videoView.stopPlayback();
    }

    /**
     * Clearing playerReady keeps taps and showControls inactive until the next onPrepared.
     */
    private void showErrorTip(String text, String btnText) {
        viewHelper.findView(R.id.view_jky_player_tip_control).show();
        viewHelper.findView(R.id.view_jky_player_tip_text).setText(text);
        viewHelper.findView(R.id.view_jky_player_tv_continue).setText(btnText);
        playerReady = false;
    }

    /**
     * Also makes the path the download URL, so the download button fetches what is playing.
     */
    public void playVideo(String videoPath) {
        currentVideoPath = videoPath;
        downloadUrl = videoPath;
        playFromPosition(videoPath, 0);
    }

    /**
     * Stores the plain and encrypted file paths used by the download and delete buttons, then
     * plays the URL from the start.
     */
    public void setVideoFiles(String downloadUrl, String videoFilePath, String videoEncryptPath) {
        currentVideoPath = downloadUrl;
        this.downloadUrl = downloadUrl;
        this.videoEncryptPath = videoEncryptPath;//加密视频路径
        this.videoFilePath = videoFilePath;//未加密视频路径
        playFromPosition(downloadUrl, 0);
    }

    /**
     * Priority: an existing encrypted file shows delete; an entry in downloadingVideos keeps the
     * small badge style; anything else shows the download text at size 24.
     */
    public void refreshDownloadButton(String savePath, String encryptPath) {
        LogUtils.e("------视频");
        IconFontTextView view = (IconFontTextView) viewHelper.findView(R.id.btn_download_video).targetView;
        if (FileUtils.isFileExists(encryptPath)) {
            LogUtils.e("=====判断视频文件存在");
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            view.setBackground(getResources().getDrawable(R.drawable.round));
            view.setBackgroundColor(getResources().getColor(R.color.transparent));
            view.setText(getResources().getString(R.string.delete));
        } else if (downloadingVideos.get(savePath) != null) {
            LogUtils.e("下载视频按钮====" + downloadingVideos.get(savePath).getButton().getText().toString());
            // The badge style is applied only when the in-progress path is this player's file; the
            // percent text itself comes from downloadHandler.
            if (videoFilePath.equals(savePath)) {//当前解析网址，为下载网址
                LogUtils.e("视频下/加载中");
                view.setBackground(getResources().getDrawable(R.drawable.round));
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            }
        } else if (downloadingVideos.get(savePath) != null && downloadPaused) {//如果需要下载的新视频和旧视频文件地址相同并且被暂停。显示“继续”
            LogUtils.e("视频继续下载");
            view.setText("继续");
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            view.setBackgroundResource(R.drawable.round);
        } else {
            // Neither stored nor downloading, so the button is reset to the download state.
            LogUtils.e("视频是需要下载的");
            view.setBackgroundColor(getResources().getColor(R.color.transparent));
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            view.setText(getResources().getString(R.string.download));
        }
    }

    /**
     * 下载视频，下载完成后加密
     *
     * @param remoteUrl
     * @param path
     * @param button
     */
    private void startDownload(final String remoteUrl, final String path, final String encryptFilePath, final IconFontTextView button) {
        LogUtils.e("VideoDownload", remoteUrl + ";" + path);
        // Report values are read from preferences for each download and kept in fields; missing
        // keys give empty strings.
        reportApiUrl = (String) PrefsHelper.getValue(context, "GETVIDEOURL", "");
        appId = (String) PrefsHelper.getValue(context, "VIDEOAPPID", "");
        cptId = (String) PrefsHelper.getValue(context, "VIDEOCPTID", "");
        videoId = (String) PrefsHelper.getValue(context, "VIDEO_ID", "");
        userId = (String) PrefsHelper.getValue(context, "VIDEOUSERID", "");
        LogUtils.e("userId==下载：：" + userId);
        LogUtils.e("userId___downLoadVideo::" + userId);
        // The download is reported before the request starts, whatever its outcome.
        VideoReporter.report("video.downloaded", reportApiUrl, appId, cptId, videoId, 0, 0, 0, true, 0, userId);
        LogUtils.e("下载");
        // A fixed save path with auto-resume and no auto-rename lets a paused download continue
        // into the same partial file.
        RequestParams params = new RequestParams(remoteUrl);
        params.setAutoResume(true);
        params.setAutoRename(false);
        params.setSaveFilePath(path);
        params.setExecutor(downloadExecutor);
        params.setCancelFast(true);
        // The returned Cancelable is kept in downloadTask; onStarted copies it into the shared
        // map.
        downloadTask = x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                onFileReceived(result);
            }

            // Any non-empty path switches the button to delete once the file arrives, and the
            // complete file is encrypted.
            public void onFileReceived(File file) {
                LogUtils.e("开始下载视频");
                // The in-progress entry is removed before encryption starts, so the button logic
                // stops treating this path as downloading.
                downloadingVideos.remove(path);
                new EncryptTask().execute(path, encryptFilePath);
                downloadTasks.remove(path);
                // 文件地址不为空时，按钮显示为删除
                if (path != null && path.length() > 0) {
                    button.setBackgroundColor(getResources().getColor(R.color.transparent));
                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                    button.setText(getResources().getString(R.string.delete));
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // A fraction below 1 becomes a whole percent. For example, 512 of 2048 gives 25%.
                // The finished file is encrypted from onSuccess.
                if ((float) current / total < 1) {
                    DecimalFormat df = new DecimalFormat("#");
                    String percentText = df.format((float) current / total * 100);
                    downloadProgressText = percentText + "%";
                    // Only the player whose file this is redraws its button. Other players see the
                    // progress through downloadingVideos.
                    if (path.equals(getVideoFilePath())) {
                        downloadHandler.sendEmptyMessageAtTime(1, 0);
                    }
                    // A fresh entry is stored on each progress callback, holding the latest text
                    // and the button to update.
                    VideoBean entry = new VideoBean();
                    entry.setDownLoadProgress(downloadProgressText);
                    entry.setButton(button);
                    downloadingVideos.put(path, entry);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failure clears both shared maps for this path and returns the button to the
                // download state.
                LogUtils.e("ex---" + ex.toString());
                downloadingVideos.remove(path);
                downloadTasks.remove(path);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                button.setText(getResources().getString(R.string.download));
                ToastUtils.showShort("视频下载失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onWaiting() {
            }

            // Recording the task here is what makes the pause branch of the click listener able to
            // cancel it.
            @Override
            public void onStarted() {
                // 记录下载任务，用于暂停
                downloadTasks.put(path,downloadTask);
            }

        });
    }


    /**
     * Inner task, so it uses the player's encryptKey. doInBackground runs the encryption off the
     * main thread, and onPostExecute passes the result to onEncryptResult on the main thread.
     */
    public class EncryptTask extends AsyncTask<String, Boolean, Boolean> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String... params) {
            return encryptVideo(params);
        }

        /**
         * This encrypts params[0] into params[1] with encryptKey. The
         * plain file is deleted only when encryption reports success. Any exception is logged and
         * yields false, leaving the plain file in place.
         */
        protected Boolean encryptVideo(String... params) {
            boolean res = false;
            try {
                FileEncryptor fileEncryptor = new FileEncryptor(encryptKey);
                // The paths are those of the download that started the task.
                fileEncryptor.setFiles(params[0], params[1]);// 输入的文件、输出文件路径
                res = fileEncryptor.encrypt();// 加密
                if (res) {    // 如果加密成功，则删除原来的源文件
                    FileUtils.delete(params[0]);
                } else {
                    LogUtils.e("视频下载", "加密失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onEncryptResult(result);
        }

        /**
         * Empty hook for the result; a subclass can override it.
         */
        protected void onEncryptResult(Boolean result) {
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * 播放
     *
     * @param position
     */
    public void playFromPosition(String videoPath, int position) {
        // Each call re-evaluates the network receiver: registered while the mobile tip is enabled,
        // unregistered once the user has chosen to continue.
        currentVideoPath = videoPath;
        if (!showMobileTip) {
            unregisterNetReceiver();
        } else {
            registerNetReceiver();
        }
        // The previous player is released and rewound before the new path is set.
        if (videoView != null) {
            resetPlayback();
        }
        LogUtils.e("视频----" + videoPath);
        // The tip appears instead of playback on mobile networks, the same pair
        // NetChangeReceiver pauses on. Paths containing "Temporary.mp4" or "guide.mp4" skip it,
        // and a null path still shows it.
        if (showMobileTip
                && (NetworkUtils.getNetworkType(activity) == NetworkUtils.NETWORK_MOBILE
                || NetworkUtils.getNetworkType(activity) == NetworkUtils.NETWORK_MOBILE_4G)
                && (videoPath == null || !(videoPath.contains("Temporary.mp4") || videoPath.contains("guide.mp4")))
        ) {
            viewHelper.findView(R.id.view_jky_player_tip_control).show();
        } else if (libraryLoaded) {
            // Playback begins only when the native libraries loaded. Non-live media seeks to the
            // requested position and also shows the controls through seekTo.
            viewHelper.findView(R.id.app_video_loading).show();
            videoView.setVideoPath(videoPath);
            if (isLive) {
                videoView.seekTo(0);
            } else {
                seekTo(position, true);
            }
            videoView.start();
        }
    }

    /**
     * The current position is saved only if playing; otherwise the last savedPosition is reused as
     * the start point.
     */
    public void switchVideo(String url) {
        currentVideoPath = url;
        if (videoView.isPlaying()) {
            savePosition();
        }
        playFromPosition(url, savedPosition);
    }

    /**
     * Hours appear only when nonzero. For example, 3725000 ms gives 3725 s, shown as 01:02:05, and
     * 125000 ms gives 02:05.
     */
    private String formatTime(long timeMillis) {
        int totalSeconds = (int) (timeMillis / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * 获取当前屏幕方向，根据旋转角度和屏幕宽高判断是纵向还是横向。
     */
    private int getScreenOrientation() {
        // Rotation alone is ambiguous, so the display's width and height show whether the device
        // is naturally portrait (first branch) or naturally landscape (second branch).
        int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // For example, a phone at ROTATION_90 with width 1920 and height 1080 matches the first
        // branch and yields LANDSCAPE.
        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width) || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height)) {
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        } else {
            // On a naturally landscape device, ROTATION_0 is landscape and ROTATION_90 is
            // portrait.
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }
        return orientation;
    }

    /**
     * 声音
     *
     * @param percent
     */
    @SuppressWarnings("SuspiciousNameCombination")
    private void adjustVolume(float percent) {
        // The starting volume is read once per swipe; later calls add to it, so the swipe distance
        // is measured from where it began.
        if (initialVolume == -1) {
            initialVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (initialVolume < 0) {
                initialVolume = 0;
            }
        }
        hideControls(true);//隐藏控制器
        // For example, maxVolume 15, starting volume 5 and percent 0.3 give (int) 4.5 = 4, plus 5
        // = 9, clamped to 0..15, shown as 60%.
        int index = (int) (percent * maxVolume) + initialVolume;//新的音量是多少
        if (index > maxVolume) {
            index = maxVolume;
        } else if (index < 0) {
            index = 0;
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
        // Volume 0 shows "off" and the muted icon.
        int volumePercent = (int) (index * 1.0 / maxVolume * 100);
        String volumeText = volumePercent + "%";
        if (volumePercent == 0) {
            volumeText = "off";
        }
        viewHelper.findView(R.id.app_video_volume_icon).setImageResource(volumePercent == 0 ? R.drawable.ic_volume_off_white_36dp : R.drawable.ic_volume_up_white_36dp);
        viewHelper.findView(R.id.app_video_brightness_box).hide();
        viewHelper.findView(R.id.app_video_volume_box).show();
        viewHelper.findView(R.id.app_video_volume_box).show();
        viewHelper.findView(R.id.app_video_volume).setText(volumeText).show();
    }

    /**
     * 滑动进度条
     *
     * @param percent
     */
    private void seekByGesture(float percent) {
        // The offset is capped at 100 seconds or the time left, scaled by percent. For example,
        // current 60000, duration 600000 and percent 0.5 give a target of 110000, shown as +50 and
        // 01:50/10:00.
        long current = videoView.getCurrentPosition();
        long duration = videoView.getDuration();
        // max seek offset is 100 seconds
        long offset = (long) (Math.min(100 * 1000, duration - current) * percent);
        // The trial check uses the current position, not the target.
        if (trialUser && !vipUser) {
            // Trial playback without VIP is cut at trialLimitMillis. The reset happens before the seek
            // target is computed.
            if (current >= trialLimitMillis) {
                showVipDialog(context);
                resetPlayback();
            }
        }
        seekTargetMillis = offset + current;
        if (seekTargetMillis > duration) {
            seekTargetMillis = duration;
        } else if (seekTargetMillis <= 0) {
            // Seeking before the start clamps to 0, and the shown offset becomes the full distance
            // back.
            seekTargetMillis = 0;
            offset = -current;
        }


        // Offsets under one second show no box.
        int offsetSeconds = (int) offset / 1000;
        LogUtils.e("滑动---time:" + (int) seekTargetMillis / 1000);
        if (offsetSeconds != 0) {
            viewHelper.findView(R.id.app_video_fastForward_box).show();
            String text = offsetSeconds > 0 ? ("+" + offsetSeconds) : ("" + offsetSeconds);
            if (offsetSeconds > 0) {
                viewHelper.findView(R.id.app_video_fastForward).setImageResource(R.drawable.video_forward_icon);

            } else {
                viewHelper.findView(R.id.app_video_fastForward).setImageResource(R.drawable.video_backward_icon);

            }
            viewHelper.findView(R.id.app_video_fastForward_target).setText(formatTime(seekTargetMillis) + "/");
            viewHelper.findView(R.id.app_video_fastForward_all).setText(formatTime(duration));

        }

    }

    /**
     * 亮度
     *
     * @param percent
     */
    private void adjustBrightness(float percent) {
        // A window brightness of zero or less falls back to 0.5 as the starting point.
        if (initialBrightness < 0) {
            initialBrightness = activity.getWindow().getAttributes().screenBrightness;
            if (initialBrightness <= 0.0f) {
                initialBrightness = 0.5f;
            } else if (initialBrightness < 0.01f) {
                initialBrightness = 0.01f;
            }
        }
        Log.d(this.getClass().getSimpleName(), "brightness:" + initialBrightness + ",percent:" + percent);
        viewHelper.findView(R.id.app_video_brightness_box).show();
        WindowManager.LayoutParams lpa = activity.getWindow().getAttributes();
        // For example, a start of 0.5 and percent 0.2 give 0.7, shown as 70%; results are clamped
        // to 0.01..1.0.
        lpa.screenBrightness = initialBrightness + percent;
        if (lpa.screenBrightness > 1.0f) {
            lpa.screenBrightness = 1.0f;
        } else if (lpa.screenBrightness < 0.01f) {
            lpa.screenBrightness = 0.01f;
        }
        viewHelper.findView(R.id.app_video_brightness).setText(((int) (lpa.screenBrightness * 100)) + "%");
        activity.getWindow().setAttributes(lpa);
    }

    /**
     * 更新进度
     *
     * @return
     */
    private long updateProgress() {
        // Returns 0 and changes nothing while the seek bar is being dragged.
        long position = 0;
        if (!isDragging) {
            position = videoView.getCurrentPosition();

            // The preview limit is checked here, and updateProgress runs from message 1 ticks.
            if (trialUser && !vipUser) {
                if (position >= trialLimitMillis) {
                    showVipDialog(context);
                    resetPlayback();
                }
            }
            long duration = videoView.getDuration();
            if (seekBar != null) {
                // A duration of 0 leaves the thumb alone instead of dividing by zero. For example,
                // position 150000 of 600000 gives 250.
                if (duration > 0) {
                    long pos = 1000L * position / duration;
                    seekBar.setProgress((int) pos);
                }
                int percent = videoView.getBufferPercentage();
                // Buffer percent is scaled to the 0 to 1000 bar, so 40% becomes 400.
                seekBar.setSecondaryProgress(percent * 10);
            }

            durationMillis = duration;
            viewHelper.findView(R.id.app_video_currentTime).setText(formatTime(position));
            viewHelper.findView(R.id.app_video_endTime).setText(formatTime(durationMillis));
        }
        return position;
    }

    /**
     * Static, so other screens can show the same prompt; the OK button only closes it.
     */
    public static void showVipDialog(Context context) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("温馨提示");
        dialog.setMessage("非vip用户只能观看5分钟，继续观看请购买科目");
        //设置确认按钮关闭对话框
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        //显示对话框
        dialog.show();
    }

    /**
     * 隐藏控制面板
     *
     * @param forceHide
     */
    public void hideControls(boolean forceHide) {

        // Runs when forced or when the controls are visible. Trial viewers without VIP keep a
        // one-second tick so updateProgress still enforces the limit while hidden.
        if (forceHide || controlsVisible) {
            uiHandler.removeMessages(1);
            if (trialUser && !vipUser) {
                uiHandler.sendEmptyMessageDelayed(1, 1000);
            }
            setBottomBarVisible(false);
            setTopBarVisible(false);
            viewHelper.findView(R.id.view_jky_player_fullscreen).makeInvisible();
            controlsVisible = false;
        }
    }

    /**
     * Only exact landscape or portrait change the icon; reverse orientations leave it as it is.
     */
    private void updateFullscreenIcon() {
        if (getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            viewHelper.findView(R.id.view_jky_player_fullscreen).setImageResource(R.drawable.shrink_fullscreen);
            viewHelper.findView(R.id.view_jky_player_iv_share).hide();
            setTopBarVisible(true);
        } else if (getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            viewHelper.findView(R.id.view_jky_player_fullscreen).setImageResource(R.drawable.enlarge_fullscreen);
            viewHelper.findView(R.id.view_jky_player_iv_share).show();
            viewHelper.findView(R.id.view_jky_play_iv_setting).hide();
            setTopBarVisible(false);
        }
    }

    /**
     * 设置全屏模式( 此方法针对使用ActionBar的情况)
     *
     * @param fullScreen 是否全屏
     */

    public void setFullScreen(boolean fullScreen) {
        // Full-screen locks landscape; leaving it returns control to the sensor.
        isFullScreen = fullScreen;
        setFullScreenMode(fullScreen);

        if (fullScreen) {
            //切换到横屏幕
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            //跟随传感器方向
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        updateFullscreenIcon();
    }

    public void setScaleType(String scaleType) {
        if (SCALE_FIT_PARENT.equals(scaleType)) {
            videoView.setAspectRatio(0);
        } else if (SCALE_FILL_PARENT.equals(scaleType)) {
            videoView.setAspectRatio(1);
        } else if (SCALE_WRAP_CONTENT.equals(scaleType)) {
            videoView.setAspectRatio(2);
        } else if (SCALE_FIT_XY.equals(scaleType)) {
            videoView.setAspectRatio(3);
        } else if (SCALE_RATIO_16_9.equals(scaleType)) {
            videoView.setAspectRatio(4);
        } else if (SCALE_RATIO_4_3.equals(scaleType)) {
            videoView.setAspectRatio(5);
        }
    }

    public void setFinishVisible(boolean visible) {
        viewHelper.findView(R.id.app_video_finish).setVisibility(visible ? VISIBLE : GONE);
    }

    public void start() {
        videoView.start();
    }

    public void pause() {
        videoView.pause();
    }

    /**
     * Returns true only when it requested portrait from a non-full-screen landscape layout, so a
     * caller can treat it as handling back.
     */
    public boolean switchToPortrait() {
        if (!isFullScreen && (getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        }
        return false;
    }

    public boolean isLibraryLoaded() {
        return libraryLoaded;
    }

    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    public void stopIfPlaying() {
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }
    }

    public void stop() {
        if (this != null) {
            videoView.stopPlayback();
        }
    }

    /**
     * Releases the underlying player, seeks to 0 and puts the prepare overlay back; trial limits
     * and playFromPosition use it.
     */
    public void resetPlayback() {
        prepareLayout.setVisibility(VISIBLE);
        viewHelper.findView(R.id.app_video_loading).hide();
        videoView.release(true);
        videoView.seekTo(0);
    }

    /**
     * Removes every child of this view's parent, this player included, then shows the view with
     * the given id found under the grandparent.
     */
    public void restoreParentView(int id) {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeAllViews();
            View grandparent = (View) parent.getParent();
            if (grandparent != null) {
                View targetView = grandparent.findViewById(id);
                if (targetView != null) {
                    targetView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * autoHideControls true also shows the controls with the default timeout.
     */
    public MDPlayer seekTo(int pos, boolean autoHideControls) {
        videoView.seekTo(pos);
        if (autoHideControls) {
            showControls(controlTimeoutMillis);
        }

        return this;
    }

    /**
     * 显示底部栏并刷新进度
     *
     * @param percent
     * @return
     */
    public MDPlayer onScrollEnded(float percent) {
        // Live streams and fractions outside -1..1 are ignored.
        if (isLive || percent > 1.0f || percent < -1.0f) {
            return this;
        }

        setBottomBarVisible(true);
        uiHandler.sendEmptyMessage(1);
        onGestureEnd();
        return this;
    }

    /**
     * Live streams store -1, which playFromPosition ignores by seeking to 0.
     */
    public int savePosition() {
        if (!isLive) {
            savedPosition = videoView.getCurrentPosition();
        } else {
            savedPosition = -1;
        }
        return savedPosition;
    }

    public int getDuration() {
        return videoView.getDuration();
    }

    public MDPlayer forceLandscape(boolean landscape) {
        if (landscape) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            updateFullscreenIcon();
        }
        return this;
    }

    /**
     * The top bar is shown in landscape and, when autoHideTopBar is set, hidden on return to
     * portrait.
     */
    public void toggleOrientation() {
        if (getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (autoHideTopBar) {
                setTopBarVisible(false);
            }
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setTopBarVisible(true);
        }
        updateFullscreenIcon();
    }

    public MDPlayer setOnErrorListener(ErrorCallback listener) {
        this.errorListener = listener;
        return this;
    }

    /**
     * Replaces the default no-op run on completion.
     */
    public MDPlayer setOnCompletionListener(Runnable listener) {
        this.completionRunnable = listener;
        return this;
    }

    public MDPlayer setOnInfoListener(InfoCallback listener) {
        this.infoListener = listener;
        return this;
    }

    public MDPlayer setOnPreparedListener(PreparedCallback listener) {
        this.preparedListener = listener;
        return this;
    }

    public MDPlayer setNetChangeListener(NetChangeListener listener) {
        this.netChangeListener = listener;
        return this;
    }

    /**
     * Live mode changes the bar contents, disables seeking, restarts from 0 on resume and
     * auto-retries errors.
     */
    public MDPlayer setLive(boolean live) {
        isLive = live;
        return this;
    }

    public MDPlayer toggleRender() {
        if (videoView != null) {
            videoView.toggleRender();
        }
        return this;
    }

    /**
     * Registers at most one receiver; the null check keeps repeated playFromPosition calls from
     * registering twice.
     */
    private void registerNetReceiver() {
        if (netChangeReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            this.netChangeReceiver = new NetChangeReceiver();
            activity.registerReceiver(netChangeReceiver, intentFilter);
        }
    }

    /**
     * Clearing the field lets the next registerNetReceiver create a new receiver.
     */
    private void unregisterNetReceiver() {
        if (netChangeReceiver != null) {
            activity.unregisterReceiver(netChangeReceiver);
            netChangeReceiver = null;
        }
    }

    public MDPlayer setPortraitLock(boolean portraitLock) {
        this.portraitLock = portraitLock;
        return this;
    }

    public MDPlayer setAutoHideTopBar(boolean autoHideTopBar) {
        this.autoHideTopBar = autoHideTopBar;
        return this;
    }

    public MDPlayer setHideAllControls(boolean hideAllControls) {
        this.hideAllControls = hideAllControls;
        return this;
    }

    /**
     * When false, playback on mobile data starts without the tip and no network receiver is kept.
     */
    public MDPlayer setShowMobileTip(boolean showMobileTip) {
        this.showMobileTip = showMobileTip;
        return this;
    }

    /**
     * Enables swipe gestures in portrait; in landscape they run regardless.
     */
    public MDPlayer setGesturesEnabled(boolean gesturesEnabled) {
        this.gesturesEnabled = gesturesEnabled;
        return this;
    }

    public int getVideoPosition() {
        return videoView.getVideoPosition();
    }

    public View findActivityView(int id) {
        return activity.findViewById(id);
    }

    public interface ErrorCallback {
        void onError(int what, int extra);
    }

    public interface InfoCallback {
        void onInfo(int what, int extra);
    }

    public interface PreparedCallback {
        void onPreparedReady();
    }

    /**
     * The callbacks fire from NetChangeReceiver, and only when a listener is set.
     */
    public interface NetChangeListener {
        void onWifiConnected();

        void onCellularConnected();

        void onNetworkUnavailable();

        void onOtherNetwork();
    }

    /**
     * Does nothing without a netChangeListener. Wi-Fi, no network, other non-mobile types and
     * mobile data each go to their own callback.
     */
    public class NetChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (netChangeListener != null) {
                if (NetworkUtils.getNetworkType(MDPlayer.this.activity) == NetworkUtils.NETWORK_WIFI) {
                    netChangeListener.onWifiConnected();
                } else if (NetworkUtils.getNetworkType(MDPlayer.this.activity) != NetworkUtils.NETWORK_MOBILE
                        && NetworkUtils.getNetworkType(MDPlayer.this.activity) != NetworkUtils.NETWORK_MOBILE_4G) {
                    // Losing the network also pauses playback through onHostPause.
                    if (NetworkUtils.getNetworkType(MDPlayer.this.activity) == NetworkUtils.NETWORK_NONE) {
                        MDPlayer.this.onHostPause();
                        netChangeListener.onNetworkUnavailable();
                    } else {
                        netChangeListener.onOtherNetwork();
                    }
                } else if (currentVideoPath == null || !currentVideoPath.contains("Temporary.mp4") && !currentVideoPath.contains("guide.mp4")) {
                    // 移动网络下暂停播放并提示
                    setPlayState(STATE_PAUSED);
                    // On mobile data with a non-exempt path, playback pauses and the tip offers
                    // continue; the continue click handler replays from savedPosition.
                    videoView.pause();
                    updatePlayButton();
                    viewHelper.findView(R.id.app_video_loading).hide();
                    netChangeListener.onCellularConnected();
                    showErrorTip(activity.getResources().getString(R.string.player_not_wifi), "继续");
                }
            }
        }
    }

    /**
     * Turns scroll, tap and double-tap events on the video box into volume, brightness, render and
     * control actions.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private boolean isFirstScroll;
        private boolean isRightSide;
        private boolean isHorizontalScroll;

        @Override
        public boolean onDown(MotionEvent e) {
            // Each new touch makes the next scroll decide direction and side again.
            isFirstScroll = true;
            return super.onDown(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double tap switches the render view, and only once the player is prepared.
            if (!playerReady) {
                return false;
            }
            videoView.toggleRender();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scroll gestures run when enabled, or whenever the screen is not in portrait.
            if (gesturesEnabled || !isPortrait) {
                float oldX = e1.getX();
                float moveVertical = e1.getY() - e2.getY();
                // The first scroll event fixes the direction and side for the rest of the gesture.
                if (isFirstScroll) {
                    isHorizontalScroll = Math.abs(distanceX) >= Math.abs(distanceY);
                    isRightSide = oldX > screenWidth * 0.5f;
                    isFirstScroll = false;
                }

                if (isHorizontalScroll) {
                    if (isLive) {
                        //直播无法滑动快进
                    } else {
                    }
                } else {
                    // Upward movement is positive. For example, dragging up 200 px on an 800 px
                    // view gives 0.25.
                    float fraction = moveVertical / videoView.getHeight();
                    if (isRightSide) {
                        adjustVolume(fraction);/*声音*/
                    } else {
                        adjustBrightness(fraction);/*亮度*/
                    }
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Taps before preparation are ignored; afterwards they toggle the controls.
            if (!playerReady) {
                return false;
            }
            if (controlsVisible) {
                hideControls(false);
            } else {
                showControls(controlTimeoutMillis);
            }
            return true;
        }
    }

    /**
     * Fluent lookup helper: findView stores one target view in a field, so each chain must start
     * with findView, and calls act on the most recent lookup.
     */
    class ViewHelper {
        private final Activity hostActivity;
        private View targetView;

        public ViewHelper(Activity activity) {
            this.hostActivity = activity;
        }

        public ViewHelper findView(int resId) {
            // Searches within this player's inflated layout, not the whole activity.
            targetView = rootView.findViewById(resId);
            return this;
        }

        /**
         * Non-image views are ignored.
         */
        public ViewHelper setImageResource(int resId) {
            if (targetView instanceof ImageView) {
                ((ImageView) targetView).setImageResource(resId);
            }
            return this;
        }

        /**
         * show, hide and makeInvisible do nothing for an id missing from the layout.
         */
        public ViewHelper show() {
            if (targetView != null) {
                targetView.setVisibility(View.VISIBLE);
            }
            return this;
        }

        public ViewHelper hide() {
            if (targetView != null) {
                targetView.setVisibility(View.GONE);
            }
            return this;
        }

        public ViewHelper makeInvisible() {
            if (targetView != null) {
                targetView.setVisibility(INVISIBLE);
            }
            return this;
        }

        public ViewHelper setClickListener(View.OnClickListener clickListener) {
            if (targetView != null) {
                targetView.setOnClickListener(clickListener);
            }
            return this;
        }

        /**
         * Only TextView targets, including subclasses such as IconFontTextView, take the text.
         */
        public ViewHelper setText(CharSequence text) {
            if (targetView != null && targetView instanceof TextView) {
                ((TextView) targetView).setText(text);
            }
            return this;
        }

        public ViewHelper setVisibility(int visibility) {
            if (targetView != null) {
                targetView.setVisibility(visibility);
            }
            return this;
        }
    }
}
