/*
 * Plays a video or live stream that arrives in the launching Intent, using the Aliyun player view.
 * onCreate turns the serialized AlPlayerInfo into TrackBeans, sets up the player view and its
 * listeners from the first track, and then gives that track's URL to the player as a URL source.
 * Player events reach the activity through nested listener classes that hold weak references and
 * call static forwarding helpers. Most of these events are only logged, but errors, and buffering
 * on live sources, query a stream-status endpoint that can broadcast an error and close the
 * screen. Lifecycle callbacks pause, resume, re-lay-out and release the player view.
 */
package com.evsaria.newretail.Activity;

import app.util2.ApiUrls;
import app.util2.AppLogger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.source.UrlSource;
import com.aliyun.utils.VcPlayerLog;
import com.aliyun.vodplayerview.constants.PlayParameter;
import com.aliyun.vodplayerview.constants.TrackBean;
import com.aliyun.vodplayerview.listener.OnChangeQualityListener;
import com.aliyun.vodplayerview.listener.OnStoppedListener;
import com.aliyun.vodplayerview.view.choice.AlivcShowMoreDialog;
import com.aliyun.vodplayerview.view.control.ControlView;
import com.aliyun.vodplayerview.view.gesturedialog.BrightnessDialog;
import com.aliyun.vodplayerview.view.more.AliyunShowMoreValue;
import com.aliyun.vodplayerview.view.more.ShowMoreView;
import com.aliyun.vodplayerview.view.more.SpeedValue;
import com.aliyun.vodplayerview.widget.AliyunScreenMode;
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;
import com.evsaria.newretail.R;
import com.evsaria.newretail.model.AlPlayerInfo;
import com.evsaria.newretail.model.HttpResult;
import com.evsaria.newretail.model.StreamEntity;
import com.evsaria.newretail.net.HttpManager;
import com.evsaria.newretail.net.NowBookApi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/*视频播放*/
public class AliPlayerActivity extends BaseActivity {

    /**
     * Stays null when initPlayer returns early, and is set back to null in onDestroy, so every
     * later use has to allow for null.
     */
    public AliyunVodPlayerView playerView;

    /**
     * Read from the "player_params" extra by parseTrackBeans, before super.onCreate runs.
     */
    public AlPlayerInfo playerInfo;
    /**
     * Filled once by parseTrackBeans with one entry per non-empty source map. The first entry
     * chooses the starting URL, the quality and whether the source is live.
     */
    public List<TrackBean> trackBeans = new ArrayList<TrackBean>();

    /**
     * Holds only the most recent dialog, because showMoreMenu builds a new one on every call. It
     * is used to dismiss that dialog when the view returns to small-screen mode.
     */
    public AlivcShowMoreDialog showMoreDialog;
    /**
     * Starts at 0, so the first tap on the more button always passes the one-second gap check in
     * ShowMoreClickListener.
     */
    public long lastShowMoreTime;

    public boolean isFinished = false;

    /**
     * True only when the first track's definition is exactly "LIVE". This raises the player's
     * maximum delay and makes buffering starts trigger stream-status checks.
     */
    public boolean isLiveSource = false;
    /**
     * Static, so the two-second throttle in checkStreamStatus is shared by every instance of this
     * activity. The initial -1 lets the first check through.
     */
    public static long lastStreamCheckTime = -1;
    public boolean isStopped = false;

    /**
     * Packs the player parameters as a Serializable extra under "player_params", the same key
     * parseTrackBeans reads, and starts this activity from the given context.
     */
    public static void start(Context context, AlPlayerInfo info) {
        Intent intent = new Intent(context, AliPlayerActivity.class);
        intent.putExtra("player_params", info);
        context.startActivity(intent);
    }

    /**
     * Each map in the source list becomes one TrackBean. If a map has several entries, only the
     * last one iterated is kept, and HashMap iteration order is unspecified. An empty map gives no
     * bean. The intent extra must be present, because playerInfo is
     * dereferenced without a check.
     */
    public final void parseTrackBeans(){
        playerInfo = (AlPlayerInfo) getIntent().getSerializableExtra("player_params");
        ArrayList<HashMap<String, String>> source = playerInfo.getSource();
        /*解析多清晰度播放地址*/
        if (source !=null && source.size()>0){
            for (int i=0;i<source.size();i++){
                final TrackBean trackBean = new TrackBean();
                // Every bean is marked as a VOD mp4 track, including one whose definition is
                // "LIVE". Live handling depends only on isLiveSource.
                trackBean.setmType("TYPE_VOD");
                trackBean.setVodFormat("mp4");
                HashMap<String, String> tracks = source.get(i);
                if (tracks.isEmpty()) {
                    continue;
                }
                for (Map.Entry<String,String> entry:tracks.entrySet()){
                    trackBean.setVodDefinition(entry.getKey());
                    trackBean.setVodPlayUrl(entry.getValue());
                }
                trackBeans.add(trackBean);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView, so the full-screen style
        // applies to the window and to the views inflated from the layout.
        setTheme(R.style.AppTheme_FullScreen);
        // getIntent already works at this point. Parsing first means trackBeans and playerInfo are
        // ready before initPlayer checks them.
        parseTrackBeans();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player_show);
        // Must run after setContentView, because initPlayer looks up the video view in the
        // inflated layout and fills the PlayParameter values that startPlayback reads.
        initPlayerView();
        // Called last so the source is set only after the view, its cover, its tracks and its
        // listeners are configured.
        startPlayback();
    }


    public final void startPlayback() {
        setPlaySource();
    }

    public final void onReNetConnected(boolean isReconnect) {
        AppLogger.info("AliPlayerActivity","onReNetConnected:" + (isReconnect ? "true":"false"));
    }

    public final void onNetUnConnected() {
        AppLogger.info("AliPlayerActivity","onNetUnConnected");
    }


    /*播放准备完成回调*/
    public final void onPrepared() {
        AppLogger.info("AliPlayerActivity","onPrepared");
    }

    /*播放开始回调*/
    public final void onRenderingStart() {
        AppLogger.info("AliPlayerActivity","onRenderingStart");
    }
    /*播放完成回调*/
    public final void onCompletion() {
        AppLogger.info("AliPlayerActivity","onCompletion");
    }
    /*播放暂停时回调*/
    public final void onStopped() {
        AppLogger.info("AliPlayerActivity","onStopped 0");
    }


    /*播放结束触发回调*/
    public final void sendPositionBroadcast(long position){
        // Broadcast with action "com.ali.video.position", carrying the playback position as a long
        // in EXTRA_PARAM1. It is reached from finishListener when the player view reports a finish
        // click.
        Intent intent = new Intent();
        intent.setAction("com.ali.video.position");
        intent.putExtra("EXTRA_PARAM1", position);
        sendBroadcast(intent);
    }

    /*播放错误发送广播*/
    public void sendErrorBroadcast(String errorCode) {
        // Wraps the code in a JSON object, so "1" is sent as {"errCode":"1"}. The "" +
        // concatenation turns a null code into the text "null". If put throws, the exception is
        // swallowed and the payload is "{}".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("errCode", "" + errorCode);
        } catch (Exception e) {}

        Intent intent = new Intent();
        intent.setAction("com.ali.video.error");
        intent.putExtra("EXTRA_PARAM1", jsonObject.toString());
        sendBroadcast(intent);
    }

    //弹出更多框

    public final void showMoreMenu(Activity activity) {
        // A new dialog and content view are built on each call. The field is replaced so that
        // hideShowMoreDialog dismisses the latest one.
        showMoreDialog = new AlivcShowMoreDialog(activity);
        // 设置数据
        AliyunShowMoreValue value = new AliyunShowMoreValue();
        // The menu starts from the player's current speed and volume. The volume is cut to an int
        // for the shown value, while setVoiceVolume below is given the raw value.
        value.setSpeed(playerView.getCurrentSpeed());
        value.setVolume((int) playerView.getCurrentVolume());
        ShowMoreView more = new ShowMoreView(activity, value);
        showMoreDialog.setContentView(more);
        showMoreDialog.show();
        more.setOnDownloadButtonClickListener(new ShowMoreView.OnDownloadButtonClickListener() {
            @Override
            public void onDownloadClick() {

            }
        });
        more.setOnScreenCastButtonClickListener(new ShowMoreView.OnScreenCastButtonClickListener() {
            @Override
            public void onScreenCastClick() {

            }
        });
        more.setOnBarrageButtonClickListener(new ShowMoreView.OnBarrageButtonClickListener() {
            @Override
            public void onBarrageClick() {

            }
        });
        more.setOnSpeedCheckedChangedListener(new ShowMoreView.OnSpeedCheckedChangedListener() {
            @Override
            public void onSpeedChanged(RadioGroup group, int checkedId) {

                // Each radio button id maps to one SpeedValue. Any other checked id leaves the
                // speed unchanged.
                if (checkedId == R.id.rb_speed_normal) {
                    getPlayerView(AliPlayerActivity.this).changeSpeed(SpeedValue.One);
                } else if (checkedId == R.id.rb_speed_onequartern) {
                    getPlayerView(AliPlayerActivity.this).changeSpeed(SpeedValue.OneQuartern);
                } else if (checkedId == R.id.rb_speed_onehalf) {
                    getPlayerView(AliPlayerActivity.this).changeSpeed(SpeedValue.OneHalf);
                } else if (checkedId == R.id.rb_speed_twice) {
                    getPlayerView(AliPlayerActivity.this).changeSpeed(SpeedValue.Twice);
                }
            }
        });
        if (playerView != null) {
            more.setBrightness(playerView.getScreenBrightness());
        }
        more.setOnLightSeekChangeListener(new ShowMoreView.OnLightSeekChangeListener() {
            @Override
            public void onStart(SeekBar seekBar) {

            }

            @Override
            public void onProgress(SeekBar seekBar, int progress, boolean fromUser) {
                // The progress value is applied both to this window, as progress / 255 (for
                // example 128 gives about 0.50), and to the player view's own brightness value.
                setWindowBrightnessFor(AliPlayerActivity.this, progress);
                if (getPlayerView(AliPlayerActivity.this) != null) {
                    getPlayerView(AliPlayerActivity.this).setScreenBrightness(progress);
                }
            }

            @Override
            public void onStop(SeekBar seekBar) {

            }
        });

        if (playerView != null) {
            more.setVoiceVolume(playerView.getCurrentVolume());
        }
        more.setOnVoiceSeekChangeListener(new ShowMoreView.OnVoiceSeekChangeListener() {
            @Override
            public void onStart(SeekBar seekBar) {

            }

            @Override
            public void onProgress(SeekBar seekBar, int progress, boolean fromUser) {
                // Seek progress is read as a percentage, so 50 sets the player volume to 0.5f.
                getPlayerView(AliPlayerActivity.this).setCurrentVolume(progress / 100f);
            }

            @Override
            public void onStop(SeekBar seekBar) {

            }
        });
    }



    /**
     * Throttled through the static lastStreamCheckTime. For example, after a check at 10000 ms, a
     * call at 11500 ms returns at once (1500 < 2000), while a call at 12000 ms goes through. The
     * time is stored before the request, so a request that later fails still counts toward the
     * throttle.
     */
    public void checkStreamStatus(String cntId, String actId) {
        long currentTime = System.currentTimeMillis();
        // 2秒内不重复查询
        if (lastStreamCheckTime > 0 && currentTime - lastStreamCheckTime < 2000) {
            return;
        }
        // actId and the app id are appended to the query string exactly as given.
        String url = ApiUrls.STREAM_STATUS_URL + "?actId=" + actId + "&appId=" + cntId;
        lastStreamCheckTime = currentTime;
        HttpManager.instance().getApi(NowBookApi.class)
                .getStreamStatus(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpResult<StreamEntity>() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onResponse(StreamEntity data) {
                        // 直播结束且流已关闭
                        if (data.getLiveStatus() == 3 && !data.isStreamStatus()) {
                            sendErrorBroadcast("1");
                            AliPlayerActivity.this.finish();
                        }
                    }
                });
    }

    /**
     * Reached from ErrorListener with no throttle. Each call broadcasts exactly one error: "1"
     * followed by finish when the live session has ended with its stream closed, or otherwise the
     * player's own error code, which is also sent when the status request fails.
     */
    public void checkStreamStatusOnError(String cntId, String actId, ErrorInfo errorInfo) {
        String url = ApiUrls.STREAM_STATUS_URL + "?actId=" + actId + "&appId=" + cntId;
        HttpManager.instance().getApi(NowBookApi.class)
                .getStreamStatus(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpResult<StreamEntity>() {

                    @Override
                    public void onError(Throwable e) {
                        // The base handler runs first, then the player's original error code is
                        // broadcast, so a failed lookup still reports the playback error.
                        super.onError(e);
                        sendErrorBroadcast(String.valueOf(errorInfo.getCode()));
                    }

                    @Override
                    public void onResponse(StreamEntity data) {
                        // 直播结束且流已关闭
                        if (data.getLiveStatus() == 3 && !data.isStreamStatus()) {
                            sendErrorBroadcast("1");
                            AliPlayerActivity.this.finish();
                        } else {
                            sendErrorBroadcast(String.valueOf(errorInfo.getCode()));
                        }
                    }


                });
    }


    /**
     * Called from onCreate after setContentView, because initPlayer needs the inflated video view.
     */
    private void initPlayerView() {
        initPlayer();
    }

    public final void initPlayer(){
        // With no parameters or no playable track, the view is never looked up and playerView
        // stays null. Every later method checks for that.
        if (playerInfo == null || trackBeans.isEmpty()){
            return;
        }
        playerView = findViewById(R.id.video_view);
        playerView.setKeepScreenOn(true);
        playerView.setCoverUri(playerInfo.getCover());
        playerView.setTrackBeans(trackBeans);
        // PlayParameter's fields are static and shared. setPlaySource reads this type and the URL
        // below to build the source.
        PlayParameter.PLAY_PARAM_TYPE = "localSource";
        // The first track decides the starting URL and the live mode. There is at least one track,
        // and each has a definition, because parseTrackBeans skips empty maps.
        PlayParameter.PLAY_PARAM_URL = trackBeans.get(0).getVodPlayUrl();
        if (trackBeans.get(0).getVodDefinition().equals("LIVE")) {
            isLiveSource = true;
        }
        // The cache path is under external storage with a one-hour and 300 MB limit, but the first
        // argument passes false to setPlayingCache.
        String savePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/test_save_cache";
        playerView.setPlayingCache(false, savePath, 60 * 60 /*时长, s */, 300 /*大小，MB*/);
        playerView.setTheme(AliyunVodPlayerView.Theme.Blue);//设置主题， 有蓝色和红色两个主题
        // With no extra object, auto play defaults to true. onResume applies the same rule when it
        // restores the setting.
        if (playerInfo.getExtra() != null){
            playerView.setAutoPlay(playerInfo.getExtra().isAutoPlay());//设置是否开启自动播放
        }else {
            playerView.setAutoPlay(true);
        }
        // Each listener gets the activity wrapped in a WeakReference and checks for null before
        // use, so these registrations do not keep the activity reachable through those fields.
        playerView.setOnPreparedListener(new PreparedListener(AliPlayerActivity.this));
        playerView.setNetConnectedListener(new NetConnectedListener(AliPlayerActivity.this));
        playerView.setOnCompletionListener(new CompletionListener(AliPlayerActivity.this));
        playerView.setOnFirstFrameStartListener(new RenderingStartListener(AliPlayerActivity.this));
        playerView.setOnChangeQualityListener(new ChangeQualityListener(AliPlayerActivity.this));
        playerView.setOnStoppedListener(new StoppedListener(AliPlayerActivity.this));
        playerView.setmOnPlayerViewClickListener(new PlayerViewClickListener(AliPlayerActivity.this));
        playerView.setOrientationChangeListener(new OrientationChangeListener(AliPlayerActivity.this));
        playerView.setOnTimeExpiredErrorListener(new TimeExpiredErrorListener(AliPlayerActivity.this));
        playerView.setOnShowMoreClickListener(new ShowMoreClickListener(AliPlayerActivity.this));
        playerView.setOnPlayStateBtnClickListener(new PlayStateBtnClickListener(AliPlayerActivity.this));
        playerView.setOnSeekCompleteListener(new SeekCompleteListener(AliPlayerActivity.this));
        playerView.setOnSeekStartListener(new SeekStartListener(AliPlayerActivity.this));
        playerView.setOnScreenBrightness(new ScreenBrightnessListener(AliPlayerActivity.this));
        playerView.setOnErrorListener(new ErrorListener(AliPlayerActivity.this));
        // The player's brightness starts from the activity's current window brightness, which
        // keeps the gesture dialog and the more menu in step with the screen.
        playerView.setScreenBrightness(BrightnessDialog.getActivityBrightness(AliPlayerActivity.this));
        playerView.setSeiDataListener(new SeiDataListener(AliPlayerActivity.this));
        // Unlike the other listeners, this one is an instance field, created as an anonymous class
        // together with the activity.
        playerView.setOnFinishListener(finishListener);
        playerView.enableNativeLog();
        playerView.setOnLoadingStatusListener(new LoadingStatusListener(AliPlayerActivity.this));
    }

    public AliyunVodPlayerView.OnFinishListener finishListener = new AliyunVodPlayerView.OnFinishListener(){
        @Override
        public void onFinishClick(long position) {
            //播放结束
            callOnFinishClick(AliPlayerActivity.this, position);
        }
    };

    /**
     * Static nested listener classes like this one forward player events to the activity through
     * static helpers. Once the activity has been collected, the weak reference returns null and
     * the event is dropped.
     */
    public static class PreparedListener implements IPlayer.OnPreparedListener {
        public WeakReference<AliPlayerActivity> activityRef;

        public PreparedListener(AliPlayerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onPrepared() {
            AliPlayerActivity activity = activityRef.get();
            if (activity != null) {
                callOnPrepared(activity);
            }
        }
    }

    public static class RenderingStartListener implements IPlayer.OnRenderingStartListener {
        public WeakReference<AliPlayerActivity> activityRef;

        public RenderingStartListener(AliPlayerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onRenderingStart() {
            AliPlayerActivity activity = activityRef.get();
            if (activity != null) {
                callOnRenderingStart(activity);
            }
        }
    }

    public static class ErrorListener implements IPlayer.OnErrorListener {
        public WeakReference<AliPlayerActivity> activityRef;

        public ErrorListener(AliPlayerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onError(ErrorInfo errorInfo) {
            AliPlayerActivity activity = activityRef.get();
            if (activity != null) {
                // The fixed app id string and the actId from playerInfo are passed on. playerInfo
                // is not null here, because this listener is only registered after initPlayer has
                // checked it.
                activity.checkStreamStatusOnError("YOUR_APP_ID" ,
                        getPlayerInfo(activity).getActId() ,
                        errorInfo);
            }
        }
    }

    public static class SeekStartListener implements AliyunVodPlayerView.OnSeekStartListener {
        public WeakReference<AliPlayerActivity> activityRef;

        public SeekStartListener(AliPlayerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSeekStart(int position) {
        }
    }

    public static class SeekCompleteListener implements IPlayer.OnSeekCompleteListener {
        public WeakReference<AliPlayerActivity> activityRef;

        public SeekCompleteListener(AliPlayerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSeekComplete() {
        }
    }

    public static class PlayStateBtnClickListener implements AliyunVodPlayerView.OnPlayStateBtnClickListener {
        public WeakReference<AliPlayerActivity> activityRef;

        public PlayStateBtnClickListener(AliPlayerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onPlayBtnClick(int playerState) {
        }
    }

    public static class ShowMoreClickListener implements ControlView.OnShowMoreClickListener {
        public WeakReference<AliPlayerActivity> activityRef;

        public ShowMoreClickListener(AliPlayerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void showMore() {
            AliPlayerActivity activity = activityRef.get();
            if (activity != null) {
                long currentTime = System.currentTimeMillis();
                // Taps less than 1000 ms apart are ignored. For example, with a last open at 5000
                // ms, a tap at 5800 ms does nothing and a tap at 6100 ms opens the menu and
                // records 6100.
                if (currentTime - getLastShowMoreTime(activity) > 1000) {
                    setLastShowMoreTime(activity, currentTime);
                    /*弹出更多对话框*/
                    showMoreMenuFor(activity, activity);
                }
            }
        }
    }

    public static class TimeExpiredErrorListener implements AliyunVodPlayerView.OnTimeExpiredErrorListener {
        public WeakReference<AliPlayerActivity> activityRef;
        public TimeExpiredErrorListener(AliPlayerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onTimeExpiredError() {
            AliPlayerActivity activity = activityRef.get();
        }
    }

    public static class OrientationChangeListener implements AliyunVodPlayerView.OnOrientationChangeListener {
        public final WeakReference<AliPlayerActivity> activityRef;

        public OrientationChangeListener(AliPlayerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void orientationChange(boolean from, AliyunScreenMode currentMode) {
            AliPlayerActivity activity = activityRef.get();
            if (activity != null) {
                // The from flag is passed along, but hideShowMoreDialog only looks at the new
                // screen mode.
                hideShowMoreDialogFor(activity, from, currentMode);
            }
        }
    }

    public final void hideShowMoreDialog(boolean from, AliyunScreenMode currentMode) {
        // The dialog is closed only when the player returns to small mode. Switching to full
        // screen leaves it open.
        if (showMoreDialog != null && currentMode == AliyunScreenMode.Small) {
            showMoreDialog.dismiss();
        }
    }

    public class PlayerViewClickListener implements AliyunVodPlayerView.OnPlayerViewClickListener {
        public WeakReference<AliPlayerActivity> activityRef;
        public PlayerViewClickListener(AliPlayerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onClick(AliyunScreenMode screenMode, AliyunVodPlayerView.PlayViewType viewType) {
        }
    }

    public static class ChangeQualityListener implements OnChangeQualityListener {
        public WeakReference<AliPlayerActivity> activityRef;

        public ChangeQualityListener(AliPlayerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onChangeQualitySuccess(String finalQuality) {
        }

        @Override
        public void onChangeQualityFail(int code, String msg) {
        }
    }

    public static class StoppedListener implements OnStoppedListener {
        public WeakReference<AliPlayerActivity> activityRef;
        public StoppedListener(AliPlayerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onStop() {
            AliPlayerActivity activity = activityRef.get();
            if (activity != null) {
                callOnStopped(activity);
            }
        }
    }

    public class NetConnectedListener implements AliyunVodPlayerView.NetConnectedListener {
        public WeakReference<AliPlayerActivity> activityRef;
        public NetConnectedListener(AliPlayerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReNetConnected(boolean isReconnect) {
            AliPlayerActivity activity = activityRef.get();
            if (activity != null) {
                callOnReNetConnected(activity, isReconnect);
            }
        }

        @Override
        public void onNetUnConnected() {
            AliPlayerActivity activity = activityRef.get();
            if (activity != null) {
                callOnNetUnConnected(activity);
            }
        }
    }

    public static class CompletionListener implements IPlayer.OnCompletionListener {
        public WeakReference<AliPlayerActivity> activityRef;

        public CompletionListener(AliPlayerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onCompletion() {
            AppLogger.info("AliPlayerActivity", "onCompletion 0");
            AliPlayerActivity activity = activityRef.get();
            if (activity != null) {
                callOnCompletion(activity);
            }
        }
    }

    public static class ScreenBrightnessListener implements AliyunVodPlayerView.OnScreenBrightnessListener {
        public WeakReference<AliPlayerActivity> activityRef;

        public ScreenBrightnessListener(AliPlayerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onScreenBrightness(int brightness) {
            // A brightness gesture on the player goes through the same two steps as the more
            // menu's slider: first the window brightness, then the player view's value.
            AliPlayerActivity activity = activityRef.get();
            if (activity != null) {
                setWindowBrightnessFor(activity, brightness);
                if (getPlayerView(activity) != null) {
                    getPlayerView(activity).setScreenBrightness(brightness);
                }
            }
        }
    }

    public static class SeiDataListener implements IPlayer.OnSeiDataListener {
        public WeakReference<AliPlayerActivity> activityRef;

        public SeiDataListener(AliPlayerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSeiData(int seiType, byte[] data) {
        }
    }

    public static class LoadingStatusListener implements IPlayer.OnLoadingStatusListener {
        public WeakReference<AliPlayerActivity> activityRef;

        public LoadingStatusListener(AliPlayerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onLoadingBegin() {
            AliPlayerActivity activity = activityRef.get();
            AppLogger.info("AliPlayerActivity", "onLoadingBegin");
            if (activity != null) {
                // Only live sources check status on buffering, since a stall may mean the
                // broadcast ended. checkStreamStatus's two-second throttle limits the request rate
                // when buffering starts repeatedly.
                if (AliPlayerActivity.isLiveSource(activity)) {
                    activity.checkStreamStatus("YOUR_APP_ID" ,
                            getPlayerInfo(activity).getActId());
                }
            }
        }

        @Override
        public void onLoadingProgress(int percent, float netSpeed) {
        }

        @Override
        public void onLoadingEnd() {
        }
    }



    /**
     * Builds a URL source from the static PlayParameter values that initPlayer set. Other source
     * types set nothing.
     */
    public final void setPlaySource() {
        if ("localSource".equals(PlayParameter.PLAY_PARAM_TYPE)) {
            UrlSource urlSource = new UrlSource();
            urlSource.setUri(PlayParameter.PLAY_PARAM_URL);
            // The maximum delay is 5000 ms by default and rises to 30000 ms for URLs that start
            // with "artp" or for live sources. For example, an "artp" URL gets 30000 ms even when
            // its definition is not "LIVE".
            int maxDelayTime = 5000;
            if (PlayParameter.PLAY_PARAM_URL.startsWith("artp") || isLiveSource) {
                maxDelayTime = 30000;
            }
            // playerView is null when initPlayer returned early for a missing playerInfo or an empty
            // track list. In that case no source is set.
            if (playerView != null) {
                PlayerConfig playConfig = playerView.getPlayerConfig();
                playConfig.mMaxDelayTime = maxDelayTime;
                // SEI parsing is switched on so embedded SEI data reaches the registered
                // SeiDataListener.
                playConfig.mEnableSEI = true;
                // The quality and the edited config are applied before setLocalSource, so the
                // source is opened with the first track's definition and the new delay limit.
                playerView.setCurrentQuality(trackBeans.get(0).getVodDefinition());
                playerView.setPlayerConfig(playConfig);
                playerView.setLocalSource(urlSource);
            }
        } else if ("vidsts".equals(PlayParameter.PLAY_PARAM_TYPE)) {
        }
    }


    /**
     * These static accessors and call* helpers give each nested listener class one entry point,
     * taking the activity explicitly, for every field or method it needs.
     */
    public static AlPlayerInfo getPlayerInfo(AliPlayerActivity activity) {
        return activity.playerInfo;
    }

    public static boolean isLiveSource(AliPlayerActivity activity) {
        return activity.isLiveSource;
    }

    public static AliyunVodPlayerView getPlayerView(AliPlayerActivity activity) {
        return activity.playerView;
    }

    public static long getLastShowMoreTime(AliPlayerActivity activity) {
        return activity.lastShowMoreTime;
    }

    public static void setLastShowMoreTime(AliPlayerActivity activity, long time) {
        activity.lastShowMoreTime = time;
    }

    public static void hideShowMoreDialogFor(AliPlayerActivity activity, boolean orientationChange, AliyunScreenMode currentMode) {
        activity.hideShowMoreDialog(orientationChange, currentMode);
    }

    public static void callOnCompletion(AliPlayerActivity activity) {
        activity.onCompletion();
    }

    public static void callOnNetUnConnected(AliPlayerActivity activity) {
        activity.onNetUnConnected();
    }

    public static void callOnPrepared(AliPlayerActivity activity) {
        activity.onPrepared();
    }

    public static void callOnReNetConnected(AliPlayerActivity activity, boolean isReconnect) {
        activity.onReNetConnected(isReconnect);
    }

    public static void callOnRenderingStart(AliPlayerActivity activity) {
        activity.onRenderingStart();
    }

    public static void callOnStopped(AliPlayerActivity activity) {
        activity.onStopped();
    }

    public static void callOnFinishClick(AliPlayerActivity activity, long position) {
        activity.sendPositionBroadcast(position);
    }

    public static void setWindowBrightnessFor(AliPlayerActivity activity, int progress) {
        activity.setWindowBrightness(progress);
    }

    public static void showMoreMenuFor(AliPlayerActivity activity, Activity host) {
        activity.showMoreMenu(host);
    }

    @Override
    public void onStop() {
        super.onStop();
        // isStopped is set after the base class has run its stop handling, and onResume clears it.
        isStopped = true;

        if (playerView != null) {
            // Auto play is turned off before the view stops, so the player does not start again on
            // its own while the screen is hidden. onResume restores the setting.
            playerView.setAutoPlay(false);
            playerView.onStop();
        }
    }

    public final void setWindowBrightness(int brightness) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Maps a 0 to 255 value onto the window's 0.0 to 1.0 screenBrightness. For example, 255
        // gives 1.0 and 0 gives 0.0. This affects only this window, not the system setting.
        lp.screenBrightness = brightness / 255.0f;
        window.setAttributes(lp);
    }
    /**
     * Called on configuration changes, focus changes and resume, so the window flags match the
     * current orientation each time. Before initPlayer succeeds, and after onDestroy, it does
     * nothing.
     */
    public final void updatePlayerViewMode() {
        if (playerView != null) {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // View.VISIBLE is 0, which clears all system UI visibility flags, so the status
                // and navigation bars show again in portrait.
                playerView.setSystemUiVisibility(View.VISIBLE);
                // The cast requires the video view's parent to be a ConstraintLayout. Otherwise
                // this line throws ClassCastException. The params are changed in place.
                ViewGroup.MarginLayoutParams lp = (ConstraintLayout.LayoutParams) playerView.getLayoutParams();
                lp.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
                lp.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
               // Devices matched by isStrangePhone keep their normal window and system bars in
               // landscape. Only the layout size is updated for them.
               if (!isStrangePhone()) {
                   getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                   // The sticky immersive mode hides the status and navigation bars. They come
                   // back briefly when the user swipes from an edge and then hide again on their
                   // own.
                   playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                           | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                           | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                           | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                           | View.SYSTEM_UI_FLAG_FULLSCREEN
                           | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
               }
                ViewGroup.MarginLayoutParams lp = (ConstraintLayout.LayoutParams) playerView.getLayoutParams();
                lp.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
                lp.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
            }
        }
    }
    public boolean isStrangePhone() {
        boolean strangePhone = false;
        String board = android.os.Build.DEVICE;
        // Matches Build.DEVICE case-insensitively against a fixed list. Two of the entries also
        // require a matching Build.MANUFACTURER, so the device name alone is not enough for those.
        if ("mx5".equalsIgnoreCase(board) || "Redmi Note2".equalsIgnoreCase(board) || "Z00A_1".equalsIgnoreCase(board)
                || "hwH60-L02".equalsIgnoreCase(board) || "hermes".equalsIgnoreCase(board)
                || ("V4".equalsIgnoreCase(board) && "Meitu".equalsIgnoreCase(android.os.Build.MANUFACTURER))
                || ("m1metal".equalsIgnoreCase(board) && "Meizu".equalsIgnoreCase(android.os.Build.MANUFACTURER))) {
            strangePhone = true;
        }
        // Logs the device name and the result on every call, so each orientation update in
        // landscape writes one log line.
        VcPlayerLog.e("dbg1115 "," Build.Device = "+ board +   " , isStrange = " + strangePhone);
        return strangePhone;
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updatePlayerViewMode();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        updatePlayerViewMode();
    }

    @Override
    public void onResume() {
        super.onResume();
        isStopped = false;
        // The window layout is refreshed before the player resumes, so playback comes back in the
        // mode that fits the current orientation.
        updatePlayerViewMode();
        if (playerView != null) {
            // Auto play is restored to the setting initPlayer applied before the view resumes,
            // reversing what onStop set.
            playerView.setAutoPlay(playerInfo.getExtra() == null || playerInfo.getExtra().isAutoPlay());
            playerView.onResume();
        }
    }

    @Override
    public void onDestroy() {
        // 释放播放器
        if (playerView != null) {
            // The player is released before super.onDestroy. Setting the field to null then makes
            // the guards elsewhere skip any callbacks that arrive late.
            playerView.onDestroy();
            playerView = null;
        }
        super.onDestroy();
    }


}
