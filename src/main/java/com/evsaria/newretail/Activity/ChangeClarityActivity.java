/*
 * Video player screen for one Videos entry, with a choice of clarities. The entry comes through
 * the static videos field set by start, or through an EXTRA_BEAN serializable extra, which wins if
 * present; without either, it shows an error and finishes. init builds a controller with one
 * clarity option per VideoInfo, starts at the entry whose dpi matches defaultDpi, and broadcasts a
 * pause. On back, the fraction played is broadcast before closing, and the end of the trial period
 * sends its own broadcast and closes.
 */
package com.evsaria.newretail.Activity;

import app.util2.AppLogger;
import app.util2.IntentUtil;
import app.util2.ToastUtil;

import video.ClarityOption;
import video.VideoPlayerManager;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.evsaria.newretail.R;
import com.evsaria.newretail.model.VideoInfo;
import com.evsaria.newretail.model.Videos;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ChangeClarityActivity extends BaseActivity {

    public NiceVideoPlayer playerView;
    /**
     * Static hand-off filled by start or the intent extra, and cleared in onDestroy.
     */
    public static Videos videos;

    public static void start(Context context, Videos info) {
        videos = info;
        IntentUtil.startActivityWithSlide(context, new Intent(context, ChangeClarityActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_clarity_layout);

        if (getIntent().getExtras() != null && getIntent().getExtras().getSerializable("EXTRA_BEAN") != null) {
            videos = (Videos) getIntent().getExtras().getSerializable("EXTRA_BEAN");
        }
        if (videos != null) {
            init();
        } else {
            ToastUtil.showCenter("獲取播放信息出錯");
            finish();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        videos = null;


    }

    @Override
    public void onStop() {
        super.onStop();

        // The shared player is released each time the activity stops, not only when it is
        // destroyed.
        VideoPlayerManager.getInstance().release();
    }

    public final void init() {
        playerView = (NiceVideoPlayer) findViewById(R.id.nice_video_player);
        playerView.setPlayerType(222);
        playerView.bindActivity(this);

        TxVideoPlayerController controller = new TxVideoPlayerController(this);
        controller.setTitle(videos.title + "");
        controller.setLenght(0);
        int defautPosition = getDefaultPosition();
        controller.setClarity(getClarityItems(), defautPosition);
        controller.setTrySeeDuration(videos.trySeeDuration);
        // The resume point is the currentTime of the default clarity, and the same value starts
        // playback below.
        controller.setCurrentDuration(videos.videos.get(defautPosition).currentTime);
        controller.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        controller.setTrySeeListener(new TxVideoPlayerController.OnTrySeeListener() {
            @Override
            public void onTrySeeEnd() {
                sendTrySeeEndBroadcast(); //試看結束
                onBackPressed();

            }
        });

        AppLogger.debug("ChangeClarityActivity", "mVideos.logo : " + videos.logo);
        Glide.with(this)
                .load(videos.logo)
                .into(controller.imageView());
        playerView.setController(controller);

        playerView.start(videos.videos.get(defautPosition).currentTime);

        sendPauseBroadcast(); //暫停音頻 開始播放視頻
    }


    /**
     * Copies url, dpiDes and dpi from each VideoInfo in list order, so an option's index matches
     * its index in videos.videos, which getDefaultPosition relies on.
     */
    public List getClarityItems() {
        List clarityItems = new ArrayList<>();
        for (VideoInfo video : videos.videos) {
            ClarityOption option = new ClarityOption();
            option.url = video.url;
            option.dpiDes = video.dpiDes;
            option.dpi = video.dpi;
            clarityItems.add(option);
        }
        return clarityItems;
    }

    /**
     * Fraction played, or 0 when there is no player or the duration is 0; for example, 30000 ms
     * into a 120000 ms video gives 0.25.
     */
    public float getProgress() {
        if (playerView != null && playerView.getDuration() != 0) {
            return (float) playerView.getCurrentPosition() / playerView.getDuration();
        }
        return 0;
    }

    /**
     * Index of the first VideoInfo whose dpi equals defaultDpi, or 0 when none matches.
     */
    public int getDefaultPosition() {
        for (int i = 0; i < videos.videos.size(); i++) {
            if (videos.videos.get(i).dpi.equals(videos.defaultDpi)) {
                return i;
            }
        }
        return 0;
    }

    public void sendProgressBroadcast(float progress) {
        Intent intent = new Intent();
        intent.setAction("com.voice.book.video.progress");
        intent.putExtra("EXTRA_PARAM1", progress);
        sendBroadcast(intent);
    }


    @Override
    public void onBackPressed() {

        // When the player manager consumes the back press, for example to leave full screen, the
        // activity stays open and no progress is sent.
        if (VideoPlayerManager.getInstance().onBackPressed()) {
            return;
        }
        sendProgressBroadcast(getProgress());
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppLogger.debug("ChangeClarityActivity", "onConfigurationChanged : " + newConfig.orientation);

        // Rotation drives full screen: portrait exits it and landscape enters it, while any other
        // orientation changes nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            if (playerView != null) {
                playerView.exitFullScreen(true);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            if (playerView != null) {
                playerView.enterFullScreen(true);
            }
        }
    }

    public void sendTrySeeEndBroadcast() {
        AppLogger.debug("ChangeClarityActivity", "sendTrySeeEndBC -- > ");
        Intent intent = new Intent();
        intent.setAction("com.voice.book.TRYSEE_END");
        sendBroadcast(intent);
    }


    public void sendPauseBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.voice.book..pause");
        sendBroadcast(intent);
    }
}
