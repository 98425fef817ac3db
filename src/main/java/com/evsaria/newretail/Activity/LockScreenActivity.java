/*
 * Shows a music-control screen over the device lock screen, with the current song's title and
 * cover, the time and date, and previous, play/pause and next buttons. The song comes first from
 * the launching intent, then from broadcasts caught by musicReceiver. Button taps go out as
 * action-only broadcasts, and the play icon follows the music service held by BasicConfig2. The
 * screen closes on a swipe, or when the screen turns on while nothing is playing.
 */
package com.evsaria.newretail.Activity;

import app.config.BasicConfig2;
import app.config.ImageConfig;

import app.util2.AppLogger;
import app.util2.AppUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsaria.newretail.R;
import com.evsaria.newretail.manager.DataManager;
import com.evsaria.newretail.model.SongEntity;
import com.evsaria.newretail.net.ImageManager;
import com.evsaria.newretail.view.SwipeBackLayout;

import java.util.Date;

public class LockScreenActivity extends BaseActivity implements View.OnClickListener {

    public SwipeBackLayout swipeBackLayout;
    public ImageView nextButton;
    public ImageView coverImage;
    public ImageView playButton;
    public ImageView previousButton;
    public TextView titleText;
    public TextView timeText;
    public TextView dateText;
    /**
     * Read from the launching intent's "EXTRA_BEAN" extra; stays null without extras, in which
     * case the title and cover keep their layout defaults.
     */
    public SongEntity song;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen);
        // These flags let this window show on top of the keyguard and ask the system to dismiss a
        // keyguard that is not secure.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            song = (SongEntity) bundle.getSerializable("EXTRA_BEAN");
        }
        // Views are looked up before either receiver is registered, since musicReceiver writes to
        // titleText, coverImage and playButton and would hit null fields otherwise.
        initViews();
        registerScreenReceiver();
        registerMusicReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each receiver is registered exactly once in onCreate, so each is unregistered exactly
        // once here.
        unregisterReceiver(screenReceiver);
        unregisterReceiver(musicReceiver);
    }

    /**
     * The intent carries only the action, with no extras and no target component; onClick uses it
     * for every button.
     */
    public void sendBroadcastAction(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        sendBroadcast(intent);
    }

    private void initViews() {
        nextButton = findViewById(R.id.btn_next_image);
        coverImage = findViewById(R.id.iv_cover_mp3);
        playButton = findViewById(R.id.btn_play_jy);
        previousButton = findViewById(R.id.btn_previous_image);
        titleText = findViewById(R.id.tv_title_mp3);
        timeText = findViewById(R.id.tv_time);
        dateText = findViewById(R.id.tv_date_lock_screen);

        previousButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Time and date are set once here, and nothing in this class updates them afterwards.
        timeText.setText(AppUtils.formatHourMinute(System.currentTimeMillis()));
        dateText.setText(AppUtils.getChineseWeekday(new Date()));

        if (song != null) {
            // While not paused the title shows song.title, while paused song.title_zh;
            // musicReceiver repeats the same choice.
            if (!DataManager.getInstance().isPaused()) {
                titleText.setText(song.title);
            } else {
                titleText.setText(song.title_zh);
            }
            ImageManager.instance().loadImage(song.logo, coverImage, ImageConfig.getInstance(), R.mipmap.default_mp3_cover);
        }
        // With no music service, the play button keeps the icon from the layout.
        if (BasicConfig2.getInstance().getMusicService() != null) {
            if (BasicConfig2.getInstance().getMusicService().isPlaying()) {
                playButton.setImageResource(R.mipmap.ic_pause_white);
            } else {
                playButton.setImageResource(R.mipmap.ic_play_white);
            }
        }

        swipeBackLayout = (SwipeBackLayout) findViewById(R.id.swiplayout);
        swipeBackLayout.setSwipeBackListener(new SwipeBackLayout.SwipeBackFinishActivityListener(this));
    }

    public final void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public final void registerMusicReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.voice.book.LOCK_SCREEN_BC");
        intentFilter.addAction("com.voice.book.status.change");
        registerReceiver(musicReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * The empty body skips the superclass call, so Back does not close this screen; it closes only
     * through the swipe listener or screenReceiver.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        if (v == nextButton) {
            sendBroadcastAction("com.voice.book.next");
        } else if (v == playButton) {
            // With no music service a play tap does nothing. Otherwise the icon flips at once,
            // before any broadcast confirms the new state; a later LOCK_SCREEN_BC sets it again
            // from isPlaying().
            if (BasicConfig2.getInstance().getMusicService() != null) {
                if (BasicConfig2.getInstance().getMusicService().isPlaying()) {
                    sendBroadcastAction("com.voice.book..pause");
                    playButton.setImageResource(R.mipmap.ic_play_white);
                } else {
                    sendBroadcastAction("com.voice.book.play");
                    playButton.setImageResource(R.mipmap.ic_pause_white);
                }
            }
        } else if (v == previousButton) {
            sendBroadcastAction("com.voice.book.previous");
        }
    }

    // 广播接受者
    public BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 开屏
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                AppLogger.debug("LockScreenActivity", "lockScreenReceiver ACTION_SCREEN_ON -->, ");
                // The screen closes when there is no service or it is not playing; while music
                // plays it stays up after the screen turns on.
                if (BasicConfig2.getInstance().getMusicService() == null || !BasicConfig2.getInstance().getMusicService().isPlaying()) {
                    finish();
                }
            }
        }
    };

    public BroadcastReceiver musicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.voice.book.LOCK_SCREEN_BC")) {
                AppLogger.debug("LockScreenActivity", "musicInfoReceiver LOCK_SCREEN_BC -->, ");
                // Without extras nothing changes. With extras the play icon is refreshed even when
                // "EXTRA_PARAM1" holds no song, while title and cover change only for a non-null
                // song.
                if (intent.getExtras() != null) {
                    SongEntity songEntity = (SongEntity) intent.getExtras().getSerializable("EXTRA_PARAM1");
                    if (songEntity != null) {
                        if (!DataManager.getInstance().isPaused()) {
                            titleText.setText(songEntity.title);
                        } else {
                            titleText.setText(songEntity.title_zh);
                        }
                        ImageManager.instance().loadImage(songEntity.logo, coverImage, ImageConfig.getInstance(), R.mipmap.default_mp3_cover);
                    }

                    if (BasicConfig2.getInstance().getMusicService() != null) {
                        if (BasicConfig2.getInstance().getMusicService().isPlaying()) {
                            playButton.setImageResource(R.mipmap.ic_pause_white);
                        } else {
                            playButton.setImageResource(R.mipmap.ic_play_white);
                        }
                    }
                }
            } else if (action.equals("com.voice.book.status.change")) {
                // A missing extra reads as 0. Only status 6 sets the play icon, and every other
                // value leaves the button as it is.
                int status = intent.getIntExtra("EXTRA_PARAM1", 0);
                if (status == 6) {
                    playButton.setImageResource(R.mipmap.ic_play_white);
                }
            }
        }
    };
}
