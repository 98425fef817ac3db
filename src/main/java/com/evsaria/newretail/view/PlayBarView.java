/*
 * A RelativeLayout that inflates a hidden playbar and fills it either from the live music service
 * with a SongEntity (normal mode) or from a saved SongInfo (record mode). Whichever setBarView ran
 * last sets play_type, and onClick branches on it. In normal mode while the player is playing, a
 * Handler-posted runnable polls the player once a second to drive the circular progress. The
 * runnable is stopped when playback is not running, when record mode is entered, or by release.
 * Clicks either send broadcasts for play, pause and close, or open the tagged song's pageUrl as a
 * web page on the top activity.
 */
package com.evsaria.newretail.view;

import app.config.BasicConfig2;
import app.config.ImageConfig;
import app.util2.AppLogger;
import app.util2.AppUtils;
import app.util2.IntentUtil;
import app.util2.JsonParser;
import app.util2.DisplayUtils;
import app.util2.PrefsStore;
import app.util2.ToastUtil;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evsaria.newretail.MyMusicService;
import com.evsaria.newretail.R;
import com.evsaria.newretail.manager.DataManager;
import com.evsaria.newretail.model.SongEntity;
import com.evsaria.newretail.model.SongInfo;
import com.evsaria.newretail.net.ImageManager;

//拓展的播放状态条
public class PlayBarView extends RelativeLayout implements View.OnClickListener {

    /**
     * Holds the set built by the latest animEnter call; each call replaces it.
     */
    private AnimatorSet animSetEnter;
    /**
     * Holds the set built by the latest animExit call; each call replaces it.
     */
    private AnimatorSet animSetExit;
    private ImageView arbumIv;
    private TextView artistTv;
    private CircleProgressView circleProgressView;
    private ImageView closeIv;
    private Context context;
    private RelativeLayout mPlayRly;
    private ImageView openIv;
    private ImageView playPauseIv;
    private View rootView;
    private RelativeLayout root_rly;
    private TextView titleTv;
    private LinearLayout title_lly;

    /**
     * Values for play_type; setBarView(SongEntity) sets TYPE_NORMAL and setBarView(SongInfo) sets
     * TYPE_RECODE.
     */
    private final int TYPE_NORMAL = 0;
    private final int TYPE_RECODE = 1;
    private int play_type;


    /**
     * Created with no Looper argument, so it posts to the thread that constructed the view, and
     * the runnable updates views on that thread.
     */
    private Handler mHander = new Handler();

    public PlayBarView(Context context) {
        this(context, null);
    }

    public PlayBarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Reads position over duration as a float. For example, 59500 / 60000 ≈ 0.992 reaches 0.99, so
     * the ring is set to 1 and no repost happens; 30000 / 60000 = 0.5 reposts after 1000 ms.
     */
    Runnable progressRunable = new Runnable() {
        @Override
        public void run() {
            // Exits before any view update when no service or player is available, which also ends
            // the loop.
            if (musicService == null || musicService.getPlayer() == null) {
                return;
            }
            float progress = (float) musicService.getPlayer().getCurrentPosition() / musicService.getPlayer().getDuration();
            if (progress >= 0.99) {
                progress = 1;
                mHander.removeCallbacks(this);
            } else {
                mHander.postDelayed(this, 1000);
            }
            circleProgressView.setProgress(progress);
        }
    };
    /**
     * Refreshed from BasicConfig2 by each setBarView call and read by the runnable on every tick.
     */
    MyMusicService musicService;

    /**
     * Record mode shows a SongInfo with its stored progress and stops any running progress loop.
     * The song is tagged on four views so onClick can recover it.
     */
    public void setBarView(SongInfo song) {
        play_type = TYPE_RECODE;
        removeRunnable();
        musicService = BasicConfig2.getInstance().getMusicService();
        if (song != null) {
            rootView.setVisibility(View.VISIBLE);
            titleTv.setText(song.album_title);
            // Which title field is shown depends on DataManager's isPaused flag, not on the song
            // itself.
            if (!DataManager.getInstance().isPaused()) {
                titleTv.setText(song.song_name);
            } else {
                titleTv.setText(song.song_name_zh);
            }
            // artistTv holds the song's totalDuration formatted by AppUtils.formatMinuteSecond.
            artistTv.setText(AppUtils.formatMinuteSecond(song.totalDuration));
            ImageManager.instance().loadImage(song.pic_radio, arbumIv, ImageConfig.getInstance(), R.mipmap.grey_4099ea);
            // Record mode always shows the play icon and the close button, and the ring shows the
            // stored progress with no polling.
            playPauseIv.setImageResource(R.mipmap.yuanqi_sanjiao);
            closeIv.setVisibility(View.VISIBLE);
            circleProgressView.setProgress(song.progress);
            openIv.setTag(song);
            root_rly.setTag(song);
            mPlayRly.setTag(song);
            playPauseIv.setTag(song);
        }
    }

    /**
     * Normal mode returns before touching any view when the service is null, so the bar keeps
     * whatever it showed before.
     */
    public void setBarView(boolean hasMore, SongEntity song) {
        play_type = TYPE_NORMAL;
        musicService = BasicConfig2.getInstance().getMusicService();
        if (musicService == null) return;
        if (song != null) {
            rootView.setVisibility(View.VISIBLE);
            if (!DataManager.getInstance().isPaused()) {
                titleTv.setText(song.title);
            } else {
                titleTv.setText(song.title_zh);
            }
            // Duration and position come from the live player, not from the SongEntity.
            artistTv.setText(AppUtils.formatMinuteSecond(musicService.getPlayer().getDuration()));
            float progress = (float) musicService.getPlayer().getCurrentPosition() / musicService.getPlayer().getDuration();
            ImageManager.instance().loadImage(song.logo, arbumIv, ImageConfig.getInstance(), R.mipmap.grey_4099ea);

            circleProgressView.setProgress(progress);
            // Not playing: polling stops, the play icon and close button show, and a completed
            // track forces the ring to full.
            if (!BasicConfig2.getInstance().getMusicService().isPlaying()) {
                removeRunnable();
                playPauseIv.setImageResource(R.mipmap.yuanqi_sanjiao);
                closeIv.setVisibility(View.VISIBLE);
                if (BasicConfig2.getInstance().getMusicService().isComplete()) {
                    circleProgressView.setProgress(1.0f);
                }
            } else {
                // Playing: pause icon, close button hidden, and the progress loop is posted to run
                // at once.
                playPauseIv.setImageResource(R.mipmap.zanting);
                closeIv.setVisibility(View.GONE);
                startRunnable();
            }
            // playPauseIv and mPlayRly are not tagged here; in normal mode their clicks go to the
            // service and do not read a tag.
            openIv.setTag(song);
            root_rly.setTag(song);
        }

    }

    /**
     * rootView starts GONE and becomes visible only when a setBarView call receives a non-null
     * song.
     */
    private void init(Context context) {
        this.context = context;
        // Inflated without a parent, then added as a child of this layout at the end of init.
        rootView = LayoutInflater.from(context).inflate(R.layout.item_playbar_layout, null);
        closeIv = rootView.findViewById(R.id.close_iv);
        arbumIv = rootView.findViewById(R.id.arbum_iv);
        title_lly = rootView.findViewById(R.id.title_lly);


        root_rly = rootView.findViewById(R.id.root_rly);
        openIv = rootView.findViewById(R.id.open_iv);
        mPlayRly = rootView.findViewById(R.id.play_rly);
        playPauseIv = rootView.findViewById(R.id.play_pause_iv);
        titleTv = rootView.findViewById(R.id.title_tv);
        artistTv = rootView.findViewById(R.id.artist_tv);

        circleProgressView = rootView.findViewById(R.id.progress_view);
        rootView.setVisibility(View.GONE);
        initListener();

        addView(rootView);
    }

    /**
     * Five views route to onClick; arbumIv and title_lly are compared in onClick but get no
     * listener here.
     */
    private void initListener() {
        closeIv.setOnClickListener(this);
        openIv.setOnClickListener(this);
        playPauseIv.setOnClickListener(this);
        mPlayRly.setOnClickListener(this);
        root_rly.setOnClickListener(this);
    }

    private void removeRunnable() {
        if (mHander != null) {
            mHander.removeCallbacks(progressRunable);
        }
    }

    /**
     * post runs the runnable on the handler's next message pass, which then reschedules itself
     * every 1000 ms.
     */
    private void startRunnable() {
        if (mHander != null) {
            mHander.post(progressRunable);
        }
    }

    /**
     * Opens pageUrl in a blank web page on the top activity; an exception there is caught, shown
     * as a centered toast and logged.
     */
    private void toDetailPage(String pageUrl, String song) {
        try {
            IntentUtil.openBlankWeb(BasicConfig2.getInstance().getTopActivity(), pageUrl);
        } catch (Exception e) {
            ToastUtil.showCenter("打开播放页失败");
            AppLogger.info("PlayBarView", "toBlankActivity fail : " + e);
        }
    }

    //从底部弹出切换动画
    public void animEnter(final View view) {
        // Slides the view from 50 dp below up to its resting place over 500 ms with deceleration;
        // VISIBLE is set only when the slide ends.
        ObjectAnimator slideIn = ObjectAnimator.ofFloat(view, "translationY", DisplayUtils.getInstance().dpToPx(50), 0);
        animSetEnter = new AnimatorSet();//组合动画
        animSetEnter.setDuration(500);//设置动画时间
        animSetEnter.setInterpolator(new DecelerateInterpolator());
        animSetEnter.play(slideIn);
        animSetEnter.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animSetEnter.start();
    }

    //向底部退出切换动画
    public void animExit(final View view) {
        // Slides the view 50 dp down, then sets GONE; translationY stays at 50 dp, which matches
        // the starting point of animEnter.
        ObjectAnimator slideOut = ObjectAnimator.ofFloat(view, "translationY", 0, DisplayUtils.getInstance().dpToPx(50));
        animSetExit = new AnimatorSet();//组合动画
        animSetExit.setDuration(500);//设置动画时间
        animSetExit.setInterpolator(new DecelerateInterpolator());
        animSetExit.play(slideOut);
        animSetExit.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animSetExit.start();
    }

    @Override
    public void onClick(View v) {
        // Close stores the hidden-playbar preference first, then broadcasts the hide and cancel
        // actions.
        if (v == closeIv) {
            PrefsStore.getInstance().setShowPlaybar(false);
            sendPlayBarHideBC();
            sendCancelBC();
        } else if (v == playPauseIv || v == mPlayRly) {
            // Normal mode, or any mode while DataManager reports music playing, toggles playback
            // by broadcast based on the service's isPlaying; with no service nothing happens.
            if (play_type == TYPE_NORMAL || DataManager.getInstance().isMusicPlaying()) {
                if (BasicConfig2.getInstance().getMusicService() != null) {
                    if (!BasicConfig2.getInstance().getMusicService().isPlaying()) {
                        sendMusicOpretionBC("com.voice.book.play");
                    } else {
                        sendMusicOpretionBC("com.voice.book..pause");
                    }
                }
            } else {
                // Otherwise, in record mode, the SongInfo tagged by setBarView opens its detail
                // page.
                if (play_type == TYPE_RECODE) {
                    Object tag = v.getTag();
                    if (tag == null) {
                        return;
                    }
                    if (tag instanceof SongInfo) {
                        SongInfo data = (SongInfo) tag;
                        toDetailPage(data.pageUrl, JsonParser.toJsonOrEmpty(data));
                    }
                }
            }
        } else if (v == openIv || v == arbumIv || v == title_lly || v == root_rly) {
            // Here the tag must be a SongEntity; in record mode with music playing the tag is a
            // SongInfo, so the instanceof check fails and nothing opens.
            if (play_type == TYPE_NORMAL || DataManager.getInstance().isMusicPlaying()) {
                Object tag = v.getTag();
                if (tag == null) {
                    return;
                }
                if (tag instanceof SongEntity) {
                    SongEntity data = (SongEntity) tag;
                    toDetailPage(data.pageUrl, null);
                }
            } else {
                if (play_type == TYPE_RECODE) {
                    Object tag = v.getTag();
                    if (tag == null) {
                        return;
                    }
                    if (tag instanceof SongInfo) {
                        SongInfo data = (SongInfo) tag;
                        toDetailPage(data.pageUrl, JsonParser.toJsonOrEmpty(data));
                    }
                }
            }
        }

    }

    /**
     * Stops only the progress loop; animations and broadcasts are untouched.
     */
    public void release() {
        if (mHander != null) {
            mHander.removeCallbacks(progressRunable);

        }
    }

    /**
     * Each broadcast carries only an action and is sent through the context kept by init.
     */
    public void sendCancelBC() {
        Intent intent = new Intent();
        intent.setAction("com.voice.book.NOTIFYCANCEL_BC");
        context.sendBroadcast(intent);
    }

    public void sendMusicOpretionBC(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        context.sendBroadcast(intent);
    }

    public void sendPlayBarHideBC() {
        Intent intent = new Intent();
        intent.setAction("com.voice.book.PLAYBARVIEW_HIDE_BC");
        context.sendBroadcast(intent);
    }
}
