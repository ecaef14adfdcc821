/*
 * Plays video by wrapping an IjkMediaPlayer in a FrameLayout with one render child: a SurfaceView
 * by default, or a TextureView after toggleRender. setVideoPath calls openVideo, which builds a
 * new player, wires the private listeners and starts async preparation. When preparation ends, the
 * prepared listener applies any pending seek and starts playback if start() was asked for
 * meanwhile. currentState tracks the player and targetState tracks what callers want; control
 * methods check isInPlaybackState before touching the player. bindDisplay is called from both
 * openVideo and the surface callbacks, so whichever runs last binds the display target. onMeasure
 * sizes the render child to the chosen aspect mode.
 */
package com.example.video.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.LogUtils;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 视频播放控件：内含一个画面视图（SurfaceView，可切换为 TextureView），通过 IjkMediaPlayer 播放本地路径或网址。
 * 准备完成前的 start()/seekTo() 会被记下，准备完成后再执行。
 */
public class IjkVideoView extends FrameLayout {

    private static final String TAG = "IjkVideoView";

    // 播放器状态
    private static final int STATE_ERROR = -1;
    /**
     * IDLE means there is no player and PREPARING waits for onPrepared. Every state from PREPARED
     * on allows player calls; see isInPlaybackState.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    // 画面比例，与 MDPlayer.setScaleType 的六种取值一一对应
    private static final int AR_FIT_PARENT = 0;
    private static final int AR_FILL_PARENT = 1;
    private static final int AR_WRAP_CONTENT = 2;
    private static final int AR_FIT_XY = 3;
    private static final int AR_16_9 = 4;
    private static final int AR_4_3 = 5;

    /**
     * Kept so openVideo knows what to open; while it is null, openVideo does nothing.
     */
    private String videoPath;
    private IMediaPlayer mediaPlayer;
    private int currentState = STATE_IDLE;
    // 期望达到的状态（如准备中调用了 start()，准备完成后开始播放）
    private int targetState = STATE_IDLE;
    // 准备完成后要跳到的位置（毫秒）
    private int seekWhenPrepared;
    /**
     * The last percent from the buffering callback; openVideo resets it to 0.
     */
    private int bufferPercentage;
    /**
     * The player's reported pixel size, 0 until known; onMeasure derives the picture ratio from
     * it.
     */
    private int videoWidth;
    private int videoHeight;
    private int aspectRatio = AR_FIT_PARENT;

    // 画面视图及其可用的显示目标
    private View renderView;
    private boolean useTextureView;
    /**
     * surfaceHolder is set only while a SurfaceView surface exists, and surface only while a
     * TextureView texture exists. setRenderView clears both before creating a new view, so at most
     * one is non-null.
     */
    private SurfaceHolder surfaceHolder;
    private Surface surface;

    /**
     * Caller listeners, called from inside the private ones after the view has updated its own
     * state.
     */
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnInfoListener onInfoListener;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The render view is created here so that a display target may already exist by the time
        // setVideoPath runs.
        setRenderView(false);
    }

    /**
     * 设置播放地址（本地路径或网址）并开始准备，播放位置归零
     */
    public void setVideoPath(String path) {
        videoPath = path;
        // A new path starts from the beginning, so a seekTo made before this call is dropped,
        // while one made during preparation is kept.
        seekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    private void openVideo() {
        if (videoPath == null) {
            return;
        }
        // Drops any earlier player but keeps targetState, so a start() made before switching paths
        // still plays the new video.
        release(false);
        videoWidth = 0;
        videoHeight = 0;
        bufferPercentage = 0;
        try {
            // Every path gets a fresh player; players are never reused.
            mediaPlayer = new IjkMediaPlayer();
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
            mediaPlayer.setDataSource(videoPath);
            // If no surface exists yet this binds nothing, and the surface callback binds the
            // player later.
            bindDisplay();
            mediaPlayer.prepareAsync();
            // Set only after prepareAsync returns without throwing.
            currentState = STATE_PREPARING;
        } catch (Exception e) {
            LogUtils.e(TAG, "Unable to open content: " + videoPath, e);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            // Routes the failure through the same path as player errors, so the caller's error
            // listener hears it. mediaPlayer is null here if the IjkMediaPlayer constructor threw.
            errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private final IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // Set before the caller's listener runs, so a start or seekTo made inside it acts on
            // the player at once.
            currentState = STATE_PREPARED;
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(mp);
            }
            if (mediaPlayer != mp) {
                // 监听器中已换了播放地址或释放了播放器
                return;
            }
            // If the caller's listener already called seekTo, that call reset seekWhenPrepared to
            // 0, so no second seek happens.
            int seekToPosition = seekWhenPrepared;
            if (seekToPosition != 0) {
                seekTo(seekToPosition);
            }
            // PLAYING here comes from a start() made during preparation; after pause() the target
            // is PAUSED and playback waits.
            if (targetState == STATE_PLAYING) {
                start();
            }
        }
    };

    private final IMediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            // Only the size is kept and the sar values are ignored, so the ratio in onMeasure uses
            // stored pixel dimensions.
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        }
    };

    private final IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            // start() still works from this state, because a completed playback counts as a
            // playback state.
            currentState = STATE_PLAYBACK_COMPLETED;
            targetState = STATE_PLAYBACK_COMPLETED;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mp);
            }
        }
    };

    private final IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            LogUtils.e(TAG, "Error: " + what + "," + extra);
            currentState = STATE_ERROR;
            // targetState also becomes ERROR, which drops any pending start.
            targetState = STATE_ERROR;
            if (onErrorListener != null) {
                onErrorListener.onError(mp, what, extra);
            }
            // 已处理，不再触发完成回调
            return true;
        }
    };

    private final IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            if (onInfoListener != null) {
                onInfoListener.onInfo(mp, what, extra);
            }
            // Returns true whether or not a caller listener exists, and the caller listener's own
            // return value is discarded.
            return true;
        }
    };

    private final IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            bufferPercentage = percent;
        }
    };

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    /**
     * True for PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED, and only while a player exists.
     */
    private boolean isInPlaybackState() {
        return mediaPlayer != null
                && currentState != STATE_ERROR
                && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        // The wish to play is always recorded, so a call made during preparation, or even before
        // setVideoPath, is honoured later by onPrepared.
        targetState = STATE_PLAYING;
    }

    public void pause() {
        // Only a player that is actually playing is paused. targetState still becomes PAUSED, so
        // pausing during preparation cancels a pending start.
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    /**
     * 跳到 msec 毫秒处；尚未准备好时记下，准备完成后再跳
     */
    public void seekTo(int msec) {
        // Before preparation the last seekTo wins: seekTo(5000) followed by seekTo(9000) jumps
        // only to 9000 ms.
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }

    /**
     * 当前播放位置（毫秒），未准备好时为 0
     */
    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            // The player returns a long; values in milliseconds fit an int up to about 24 days.
            return (int) mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * 视频总时长（毫秒），未准备好时为 -1
     */
    public int getDuration() {
        if (isInPlaybackState()) {
            return (int) mediaPlayer.getDuration();
        }
        return -1;
    }

    /**
     * 已缓冲的百分比（0 ~ 100）
     */
    public int getBufferPercentage() {
        // Returns the cached percent rather than asking the player, and 0 when there is no player.
        return mediaPlayer != null ? bufferPercentage : 0;
    }

    /**
     * 视频所在位置（毫秒）：准备好后为当前播放位置，之前为准备完成后将跳到的位置
     */
    public int getVideoPosition() {
        // Lets a caller save a resume point even before preparation. After setVideoPath and
        // seekTo(30000) this gives 30000, while getCurrentPosition gives 0.
        return isInPlaybackState() ? getCurrentPosition() : seekWhenPrepared;
    }

    /**
     * 释放播放器；clearTargetState 为 true 时同时取消待执行的播放
     */
    public void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            // Clearing the field makes every later control call see no player.
            mediaPlayer = null;
            currentState = STATE_IDLE;
            // openVideo passes false to keep a pending start, and stopPlayback passes true to
            // cancel it.
            if (clearTargetState) {
                targetState = STATE_IDLE;
            }
        }
    }

    /**
     * 停止播放并释放播放器
     */
    public void stopPlayback() {
        release(true);
    }

    /**
     * 画面比例：0 适应，1 铺满（裁切），2 原始大小，3 拉伸填满，4 按 16:9 适应，5 按 4:3 适应
     */
    public void setAspectRatio(int aspectRatio) {
        // Only the layout changes; onMeasure does all the scaling, and the player is not told.
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    /**
     * 在 SurfaceView 与 TextureView 之间切换画面视图
     */
    public void toggleRender() {
        setRenderView(!useTextureView);
    }

    private void setRenderView(boolean textureView) {
        if (renderView != null) {
            // Detaches the player from the old view's surface before that view is removed.
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
            }
            removeView(renderView);
        }
        // Both targets are cleared before the new view exists. The new view's own callback then
        // sets its target and binds it.
        surfaceHolder = null;
        if (surface != null) {
            surface.release();
            surface = null;
        }
        useTextureView = textureView;
        renderView = textureView ? createTextureView() : createSurfaceView();
        // Added full size; onMeasure then overrides this with exact specs.
        addView(renderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    private View createSurfaceView() {
        final SurfaceView view = new SurfaceView(getContext());
        view.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Ignores callbacks from a view that toggleRender has already replaced.
                if (renderView == view) {
                    surfaceHolder = holder;
                    bindDisplay();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (renderView == view) {
                    surfaceHolder = null;
                    if (mediaPlayer != null) {
                        mediaPlayer.setDisplay(null);
                    }
                }
            }
        });
        return view;
    }

    private View createTextureView() {
        final TextureView view = new TextureView(getContext());
        view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                if (renderView == view) {
                    surface = new Surface(surfaceTexture);
                    bindDisplay();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                if (renderView == view && surface != null) {
                    if (mediaPlayer != null) {
                        mediaPlayer.setSurface(null);
                    }
                    surface.release();
                    surface = null;
                }
                // Returning true lets the TextureView release its SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        });
        return view;
    }

    /**
     * 把当前可用的显示目标交给播放器（没有时播放器先只出声音，目标可用后再绑定）
     */
    private void bindDisplay() {
        // No player yet: openVideo calls this again once it has one.
        if (mediaPlayer == null) {
            return;
        }
        // The holder is checked first, though only one of the two is set at a time.
        if (surfaceHolder != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        } else if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures the frame itself; only the render child is resized below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int renderWidth = width;
        int renderHeight = height;
        // 画面的宽高比，0 表示未知
        float ratio = 0;
        // The fixed 16:9 and 4:3 modes override the video's own ratio. Other modes use the video
        // size, and while that is unknown the child fills the frame.
        if (aspectRatio == AR_16_9) {
            ratio = 16f / 9f;
        } else if (aspectRatio == AR_4_3) {
            ratio = 4f / 3f;
        } else if (videoWidth > 0 && videoHeight > 0) {
            ratio = (float) videoWidth / videoHeight;
        }
        // FIT_XY skips this block and keeps the full frame, stretching the picture.
        if (ratio > 0 && width > 0 && height > 0 && aspectRatio != AR_FIT_XY) {
            float viewRatio = (float) width / height;
            // Fill example: a 1080x1920 frame (viewRatio 0.5625) with a 16:9 video takes the else
            // branch, so width becomes 1920*16/9 = 3413 and height stays 1920, overflowing left
            // and right.
            if (aspectRatio == AR_FILL_PARENT) {
                // 铺满控件，超出部分被裁掉
                if (viewRatio > ratio) {
                    renderHeight = (int) (width / ratio);
                } else {
                    renderWidth = (int) (height * ratio);
                }
            } else if (aspectRatio == AR_WRAP_CONTENT && videoWidth <= width && videoHeight <= height) {
                renderWidth = videoWidth;
                renderHeight = videoHeight;
            } else {
                // 完整显示在控件内
                if (viewRatio > ratio) {
                    renderWidth = (int) (height * ratio);
                } else {
                    renderHeight = (int) (width / ratio);
                }
            }
        }
        // The child is always measured exactly, and the CENTER gravity from setRenderView then
        // centres a child that is smaller or larger than the frame.
        renderView.measure(MeasureSpec.makeMeasureSpec(renderWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(renderHeight, MeasureSpec.EXACTLY));
    }
}
