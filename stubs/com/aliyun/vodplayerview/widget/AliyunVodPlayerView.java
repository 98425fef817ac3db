// Stand-in for the Aliyun player view module's AliyunVodPlayerView (com.aliyun.vodplayerview.widget,
// the demo UI module over the native AliyunPlayer SDK; neither is served by a registry, and the
// native player can't load on this host). A player is a renderer, so this view draws no video: it
// keeps the source, config, speed, volume, brightness and quality the screen sets, and calls the
// screen's listeners at the points a player would:
// - setting a source opens it (a file must exist; an http(s) address must answer without an error
//   status; other schemes, such as live streams, are taken as they are): loading begins, then
//   prepared and loading ends, and with auto play the first frame; a source that can't be opened
//   gives the error listener instead, with the HTTP status as code where there is one, else -1;
// - loading begins and ends again while buffering (loading, below);
// - completion when the media ends (playToEnd, below), stopped when the player is destroyed.
// Its control bar holds the real view's "more" and "finish" buttons.
package com.aliyun.vodplayerview.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.source.UrlSource;
import com.aliyun.vodplayerview.constants.TrackBean;
import com.aliyun.vodplayerview.listener.OnChangeQualityListener;
import com.aliyun.vodplayerview.listener.OnStoppedListener;
import com.aliyun.vodplayerview.view.control.ControlView;
import com.aliyun.vodplayerview.view.more.SpeedValue;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class AliyunVodPlayerView extends FrameLayout {

    public enum Theme {
        Blue
    }

    public enum PlayViewType {
    }

    public interface OnFinishListener {
        void onFinishClick(long position);
    }

    public interface OnSeekStartListener {
        void onSeekStart(int position);
    }

    public interface OnPlayStateBtnClickListener {
        void onPlayBtnClick(int playerState);
    }

    public interface OnTimeExpiredErrorListener {
        void onTimeExpiredError();
    }

    public interface OnOrientationChangeListener {
        void orientationChange(boolean from, AliyunScreenMode currentMode);
    }

    public interface OnPlayerViewClickListener {
        void onClick(AliyunScreenMode screenMode, PlayViewType viewType);
    }

    public interface NetConnectedListener {
        void onReNetConnected(boolean isReconnect);

        void onNetUnConnected();
    }

    public interface OnScreenBrightnessListener {
        void onScreenBrightness(int brightness);
    }

    private static final String TAG = "AliyunVodPlayerView";

    private static final int IDLE = 0, PREPARING = 1, PREPARED = 2, STARTED = 3, PAUSED = 4,
            COMPLETED = 5, STOPPED = 6, ERROR = 7;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UrlSource source;
    private PlayerConfig playerConfig = new PlayerConfig();
    private List<TrackBean> trackBeans;
    private String coverUri;
    private String currentQuality;
    private Theme theme;
    private boolean autoPlay;
    private boolean cacheEnabled;
    private String cacheDir;
    private int cacheMaxDuration;
    private long cacheMaxSize;
    private boolean nativeLog;
    private float speed = 1.0f;
    private float volume = 1.0f;
    private int screenBrightness;

    private int state = IDLE;
    private int openCount;
    private boolean firstFrameShown;
    private boolean resumePlaying;
    private long playedMs;
    private long startedAt;

    private IPlayer.OnPreparedListener preparedListener;
    private IPlayer.OnRenderingStartListener firstFrameListener;
    private IPlayer.OnCompletionListener completionListener;
    private IPlayer.OnErrorListener errorListener;
    private IPlayer.OnSeekCompleteListener seekCompleteListener;
    private IPlayer.OnSeiDataListener seiDataListener;
    private IPlayer.OnLoadingStatusListener loadingStatusListener;
    private NetConnectedListener netConnectedListener;
    private OnChangeQualityListener changeQualityListener;
    private OnStoppedListener stoppedListener;
    private OnPlayerViewClickListener playerViewClickListener;
    private OnOrientationChangeListener orientationChangeListener;
    private OnTimeExpiredErrorListener timeExpiredErrorListener;
    private ControlView.OnShowMoreClickListener showMoreClickListener;
    private OnPlayStateBtnClickListener playStateBtnClickListener;
    private OnSeekStartListener seekStartListener;
    private OnScreenBrightnessListener screenBrightnessListener;
    private OnFinishListener finishListener;

    public AliyunVodPlayerView(Context context) {
        this(context, null);
    }

    public AliyunVodPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AliyunVodPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The real view's control bar also has play, pause, seek and screen-mode controls; this
        // bar has only the two buttons below, so nothing here ever calls the play-button,
        // seek-start or orientation listeners.
        LinearLayout controlBar = new LinearLayout(context);
        TextView moreButton = new TextView(context);
        moreButton.setText("More");
        moreButton.setContentDescription("more");
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showMoreClickListener != null) {
                    showMoreClickListener.showMore();
                }
            }
        });
        TextView finishButton = new TextView(context);
        finishButton.setText("Finish");
        finishButton.setContentDescription("finish");
        finishButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finishListener != null) {
                    finishListener.onFinishClick(getCurrentPosition());
                }
            }
        });
        controlBar.addView(moreButton);
        controlBar.addView(finishButton);
        addView(controlBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    // ---- source, config and settings ----

    public void setCoverUri(String coverUri) {
        // This stub only stores the cover; the real view loads this image into its cover view,
        // while nothing here shows it.
        this.coverUri = coverUri;
    }

    public void setTrackBeans(List<TrackBean> trackBeans) {
        this.trackBeans = trackBeans;
    }

    /**
     * This stub only stores these values; the real view hands them to the player's cache config,
     * so nothing is ever written to saveDir here.
     */
    public void setPlayingCache(boolean enable, String saveDir, int maxDuration, long maxSize) {
        this.cacheEnabled = enable;
        this.cacheDir = saveDir;
        this.cacheMaxDuration = maxDuration;
        this.cacheMaxSize = maxSize;
    }

    /**
     * This stub only stores the theme; the real view recolours its themed child views to match.
     */
    public void setTheme(Theme theme) {
        this.theme = theme;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * This stub only sets a flag that nothing reads; the real view switches on the native player's
     * logging.
     */
    public void enableNativeLog() {
        nativeLog = true;
    }

    public PlayerConfig getPlayerConfig() {
        return playerConfig;
    }

    public void setPlayerConfig(PlayerConfig playerConfig) {
        this.playerConfig = playerConfig;
    }

    public void setCurrentQuality(String quality) {
        this.currentQuality = quality;
    }

    public void setScreenBrightness(int brightness) {
        this.screenBrightness = brightness;
    }

    public int getScreenBrightness() {
        return screenBrightness;
    }

    public float getCurrentSpeed() {
        return speed;
    }

    public void changeSpeed(SpeedValue speedValue) {
        // The time played so far is counted at the old speed.
        long position = getCurrentPosition();
        speed = speedValue.speed;
        playedMs = position;
        startedAt = SystemClock.elapsedRealtime();
    }

    public float getCurrentVolume() {
        return volume;
    }

    /**
     * This stub only stores the volume, which getCurrentVolume returns; the real view sets it on
     * the player.
     */
    public void setCurrentVolume(float volume) {
        this.volume = volume;
    }

    /** Sets the source and opens it, as the player's prepare does. */
    public void setLocalSource(UrlSource urlSource) {
        this.source = urlSource;
        state = PREPARING;
        playedMs = 0;
        firstFrameShown = false;
        final int openId = ++openCount;
        final String uri = urlSource == null ? null : urlSource.getUri();
        loading(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ErrorInfo failure = open(uri);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (openId != openCount || state != PREPARING) {
                            return;
                        }
                        if (failure != null) {
                            state = ERROR;
                            if (errorListener != null) {
                                errorListener.onError(failure);
                            }
                            return;
                        }
                        state = PREPARED;
                        loading(false);
                        if (preparedListener != null) {
                            preparedListener.onPrepared();
                        }
                        if (autoPlay) {
                            start();
                        }
                    }
                });
            }
        }, "AliyunVodPlayerView-open").start();
    }

    /** Null when the source can be opened, else the error a player would report. */
    private ErrorInfo open(String uri) {
        if (uri == null || uri.length() == 0) {
            return new ErrorInfo(-1);
        }
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(uri).openConnection();
                int timeout = playerConfig != null && playerConfig.mMaxDelayTime > 0 ? playerConfig.mMaxDelayTime : 5000;
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
                int status = connection.getResponseCode();
                if (status >= 400) {
                    Log.w(TAG, "open " + uri + ": HTTP " + status);
                    return new ErrorInfo(status);
                }
                return null;
            } catch (Exception e) {
                Log.w(TAG, "open " + uri + ": " + e);
                return new ErrorInfo(-1);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        if (uri.startsWith("file://") || uri.startsWith("/")) {
            String path = uri.startsWith("file://") ? uri.substring("file://".length()) : uri;
            return new File(path).exists() ? null : new ErrorInfo(-1);
        }
        return null;
    }

    private void start() {
        if (state != PREPARED && state != PAUSED) {
            return;
        }
        state = STARTED;
        startedAt = SystemClock.elapsedRealtime();
        if (!firstFrameShown) {
            firstFrameShown = true;
            if (firstFrameListener != null) {
                firstFrameListener.onRenderingStart();
            }
        }
    }

    private void pause() {
        if (state == STARTED) {
            playedMs = getCurrentPosition();
            state = PAUSED;
        }
    }

    /** Position in milliseconds: the time played so far, times the speed. */
    private long getCurrentPosition() {
        if (state == STARTED) {
            return playedMs + (long) ((SystemClock.elapsedRealtime() - startedAt) * speed);
        }
        return playedMs;
    }

    /**
     * The renderer reached the end of the media: playback stops there and the completion listener
     * is told. A stand-in draws no media, so this is the point where a test (or the code that
     * plays the renderer's part) says the media has ended.
     */
    public void playToEnd() {
        if (state != STARTED && state != PAUSED) {
            return;
        }
        playedMs = getCurrentPosition();
        state = COMPLETED;
        if (completionListener != null) {
            completionListener.onCompletion();
        }
    }

    /**
     * The player began (true) or ended (false) loading: opening the source, or buffering when the
     * renderer ran short of data, the point where a test says so, as for playToEnd.
     */
    public void loading(boolean begin) {
        if (loadingStatusListener != null && begin) {
            loadingStatusListener.onLoadingBegin();
        } else if (loadingStatusListener != null) {
            loadingStatusListener.onLoadingEnd();
        }
    }

    // ---- lifecycle ----

    public void onStop() {
        resumePlaying = state == STARTED;
        pause();
    }

    public void onResume() {
        if (resumePlaying && autoPlay) {
            resumePlaying = false;
            start();
        }
    }

    public void onDestroy() {
        openCount++;
        if (state != IDLE && state != STOPPED) {
            playedMs = getCurrentPosition();
            state = STOPPED;
            if (stoppedListener != null) {
                stoppedListener.onStop();
            }
        }
        mainHandler.removeCallbacksAndMessages(null);
    }

    // ---- listeners ----

    public void setOnPreparedListener(IPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setOnFirstFrameStartListener(IPlayer.OnRenderingStartListener listener) {
        this.firstFrameListener = listener;
    }

    public void setOnCompletionListener(IPlayer.OnCompletionListener listener) {
        this.completionListener = listener;
    }

    public void setOnErrorListener(IPlayer.OnErrorListener listener) {
        this.errorListener = listener;
    }

    /**
     * This setter and those for SEI data, network, quality change, view click, orientation,
     * time-expired, play button, seek start and brightness only store the listener: nothing in
     * this stub calls them, while the real view passes player and gesture events to them.
     */
    public void setOnSeekCompleteListener(IPlayer.OnSeekCompleteListener listener) {
        this.seekCompleteListener = listener;
    }

    public void setSeiDataListener(IPlayer.OnSeiDataListener listener) {
        this.seiDataListener = listener;
    }

    public void setOnLoadingStatusListener(IPlayer.OnLoadingStatusListener listener) {
        this.loadingStatusListener = listener;
    }

    public void setNetConnectedListener(NetConnectedListener listener) {
        this.netConnectedListener = listener;
    }

    public void setOnChangeQualityListener(OnChangeQualityListener listener) {
        this.changeQualityListener = listener;
    }

    public void setOnStoppedListener(OnStoppedListener listener) {
        this.stoppedListener = listener;
    }

    public void setmOnPlayerViewClickListener(OnPlayerViewClickListener listener) {
        this.playerViewClickListener = listener;
    }

    public void setOrientationChangeListener(OnOrientationChangeListener listener) {
        this.orientationChangeListener = listener;
    }

    public void setOnTimeExpiredErrorListener(OnTimeExpiredErrorListener listener) {
        this.timeExpiredErrorListener = listener;
    }

    public void setOnShowMoreClickListener(ControlView.OnShowMoreClickListener listener) {
        this.showMoreClickListener = listener;
    }

    public void setOnPlayStateBtnClickListener(OnPlayStateBtnClickListener listener) {
        this.playStateBtnClickListener = listener;
    }

    public void setOnSeekStartListener(OnSeekStartListener listener) {
        this.seekStartListener = listener;
    }

    public void setOnScreenBrightness(OnScreenBrightnessListener listener) {
        this.screenBrightnessListener = listener;
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.finishListener = listener;
    }
}
