/*
 * Runs audio playback in a foreground Android Service built around a PLMediaPlayer, and reports
 * most of what it does as app-wide broadcasts. Clients bind through MusicBinder and call play,
 * startFromProgress, seekTo, pausePlayback or resumePlayback directly. Player callbacks, audio
 * focus changes, headset and screen-off events and command intents become status, seek, buffer and
 * control broadcasts. The flags preparing, prepared, seekPending and complete are set by the start
 * and seek methods and read by the player callbacks to choose which status to send. A background
 * PlaybackHandler refreshes the custom notification and runs a one-second progress tick; onCreate
 * must build it and the player before anything else runs.
 */
package com.evsaria.newretail;

import app.util2.AppLogger;
import app.util2.PrefsStore;
import app.util2.ToastUtil;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.bumptech.glide.request.target.NotificationTarget;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnBufferingUpdateListener;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnSeekCompleteListener;
import com.evsaria.newretail.Activity.LockScreenActivity;
import com.evsaria.newretail.Activity.MainActivity;
import com.evsaria.newretail.Activity.SplashActivity;
import com.evsaria.newretail.manager.IntStateManager;
import com.evsaria.newretail.manager.DataManager;
import com.evsaria.newretail.model.SongEntity;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The service registers itself as the completion, prepared, seek, buffering and error listener in
 * onCreate, so every player callback below runs against the single shared mediaPlayer and its
 * flags.
 */
public class MyMusicService extends Service implements PLOnCompletionListener, PLOnPreparedListener, PLOnSeekCompleteListener, PLOnBufferingUpdateListener, PLOnErrorListener {
    private static final String TAG = "MyMusicService";

    /**
     * Sent by the notification close button's PendingIntent and handled by
     * notificationCancelReceiver, which pauses playback and removes notification 1999.
     */
    public static final String UUS_NOTIFYCANCEL_BC = "com.voice.book.NOTIFYCANCEL_BC";
    public static final String UUS_LOCK_VIDEO_PLAY = "com.voice.book.LOCK_VIDEO_PLAY";

    /**
     * Broadcast from startPlayback with the current SongEntity as the serializable extra
     * EXTRA_PARAM1.
     */
    public static final String UUS_LOCK_SCREEN_BC = "com.voice.book.LOCK_SCREEN_BC";
    /**
     * Carries an int in EXTRA_PARAM1. This class sends 0 before a new source is prepared, 1 while
     * buffering or right after seekTo, 2 after prepare, seek or resume, and 6 on a setDataSource
     * failure, player error or completion.
     */
    public static final String STATUS_CHANGE_BC = "com.voice.book.status.change";
    public static final String UUS_BUFFER_UPDATE = "com.voice.book.buffer.update";
    public static final String UUS_CHANGE_SEEK = "com.voice.book.seek.change";
    public static final String UUS_DURATION = "com.voice.book.duration";

    public static final String UUS_ACTION_IVON_PLAY_BC = "com.voice.book.play";

    public static final String UUS_ACTION_IVON_INTERRUPTION_BC = "com.voice.book.interruption";
    public static final String UUS_ACTION_VALUE_HEADSET_CONNECTED = "com.voice.book.head.set_connected";
    public static final String UUS_NOISY = "com.voice.book.noisy";
    public static final String UUS_NEXT = "com.voice.book.next";
    public static final String UUS_PRE = "com.voice.book.previous";
    public static final String UUS_RESUME = "com.voice.book.resume";

    public static final String UUS_STOP = "com.voice.book.stop";

    public static final String UUS_PAUSE = "com.voice.book..pause";
    /**
     * Carries an int under the key EXTRA_BEAN, not a song. The values sent here are 2 on start or
     * resume, 3 on pause, 4 on stop and 6 on completion.
     */
    public static final String UUS_PLAYERVIEW_BC = "com.voice.book.PLAYBARVIEW_BC";

    public String currentUrl;
    public long duration;
    public PLMediaPlayer mediaPlayer;
    public MyMusicService.PlaybackHandler playbackHandler;
    public HandlerThread handlerThread;
    public boolean playbackPending = false;
    public int bufferPercent = 0;
    public Handler handler = new Handler();
    public AudioManager audioManager;
    public NotificationManager notificationManager;
    public NotificationChannel notificationChannel = null;
    public NotificationManagerCompat notificationManagerCompat;
    public List playlist = new ArrayList<>();
    public SongEntity currentSong;
    /**
     * Logo of the cover last handed to Glide for the notification. It is compared by reference,
     * and setting it to null forces the next notification to reload the cover.
     */
    public String lastLogo;
    /**
     * Set by the start and seek methods and also by onCompletion and onError, and cleared only by
     * stopPlayback and resumePlayback. onPrepared leaves it set, so buffer percentages keep being
     * broadcast after playback starts until one of those two methods runs.
     */
    public boolean preparing = false;
    /**
     * Raised by onSeekComplete and consumed by the next onBufferingUpdate, which then marks the
     * player prepared and broadcasts status 2.
     */
    public boolean seekPending = false;
    public boolean complete;
    public boolean prepared = false;
    /**
     * Fraction of the track (0 to 1) to jump to once the source is prepared. For example, 0.25 on
     * a 200000 ms track seeks to 50000 ms in startPlayback. It is then reset to 0, so later
     * prepares start from the beginning.
     */
    public float progress;
    public RemoteViews remoteViews;
    public NotificationTarget notificationTarget;
    public int startPosition;
    /**
     * Debounce timestamp: play and startFromProgress ignore any call that comes within 1020 ms of
     * the last accepted one.
     */
    public long lastPlayTime;
    public int startId;
    public boolean starting = false;
    /**
     * Set when the user closes the notification, so the very next updateNotification call, which
     * is usually the one queued by the resulting pause, skips re-posting it once.
     */
    public boolean suppressNotification;
    /**
     * Remembers that focus was lost while playing, so only a later focus gain triggers a resume
     * broadcast.
     */
    public boolean audioFocusLost;
    /**
     * Any focus change other than a full gain counts as an interruption, including transient loss
     * and ducking, but only while the player is playing. The listener never pauses the player
     * itself: it only broadcasts, so a focus loss while paused never leads to an automatic resume.
     */
    public final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            AppLogger.info(TAG, "onAudioFocusChange focusChange " + focusChange);
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                if (MyMusicService.this.audioFocusLost) {
                    MyMusicService.this.sendAction(UUS_RESUME);
                    audioFocusLost = false;
                }
            } else {
                if (MyMusicService.this.isPlaying()) {
                    audioFocusLost = true;
                    sendAction(UUS_ACTION_IVON_INTERRUPTION_BC);
                }
            }
        }
    };

    public MyMusicService.MusicBinder binder = new MyMusicService.MusicBinder();
    /**
     * Created during field initialisation, so it is bound to the thread that constructs the
     * service, the main thread. showNotification posts the Glide cover load through it because
     * notification refreshes run on the PlaybackHandler thread.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            SongEntity bean = (SongEntity) msg.obj;
        }
    };

    /**
     * Unlike play and startFromProgress, this does not request audio focus, store the URL in
     * currentUrl or reset prepared and seekPending. onPrepared still starts playback once
     * preparation finishes.
     */
    public void playUrl(String url) {
        AppLogger.info(TAG, "playWithUrl--->" + url);
        try {
            // On IOException the error is reported as status 6 and preparing stays true.
            preparing = true;
            // reset returns the player to its idle state so a new data source can be set even when
            // one is already loaded.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            broadcastStatus(6);
        }
    }

    /**
     * Called only from onPrepared. It starts first and then seeks, so the seek works on a started
     * player and completes through onSeekComplete, which raises seekPending. For example, progress
     * 0.5 on a 180000 ms track seeks to 90000 ms.
     */
    public final void startPlayback() {
        AppLogger.debug(TAG, "mProgress : " + progress);
        if (progress > 0) {
            mediaPlayer.start();
            mediaPlayer.seekTo((long) (progress * mediaPlayer.getDuration()));
            progress = 0;
        } else {
            mediaPlayer.start();
        }
        PrefsStore.getInstance().setShowPlaybar(true);
        DataManager.getInstance().setFullscreen(false);
        // Queues message 1001 so the notification is rebuilt on the PlaybackHandler thread with
        // the new play state.
        sendSongMessage(currentSong);
        broadcastLockScreen(currentSong);
        broadcastPlayBar(2);
    }

    /**
     * For Bluetooth, any connection-state change makes it ask the adapter whether the headset
     * profile is connected, rather than reading the intent's own state. For wired headsets, the
     * plug state 1 means plugged in. Both paths only broadcast the headset-connected action, and
     * disconnects are not reported here.
     */
    public BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (BluetoothProfile.STATE_CONNECTED == bluetoothAdapter
                        .getProfileConnectionState(BluetoothProfile.HEADSET)) {
                    notifyHeadsetConnected();
                }
            } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                if (intent.hasExtra("state")) {
                    AppLogger.info(TAG,"HEADSET_PLUG : " + intent.getIntExtra("state", 0));
                    if (intent.getIntExtra("state", 0) == 1) {
                        notifyHeadsetConnected();
                    }
                }
            }

        }
    };

    /**
     * The same receiver is registered with two filters, and the single unregisterReceiver call in
     * onDestroy removes both registrations.
     */
    public final void registerHeadsetReceivers() {
        IntentFilter headsetFilter = new IntentFilter();

        headsetFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, headsetFilter, Context.RECEIVER_NOT_EXPORTED);
        IntentFilter buletoothFilter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        registerReceiver(headsetReceiver, buletoothFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    // 监听锁屏事件
    public BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                AppLogger.info(TAG,"lockScreenReceiver ACTION_SCREEN_OFF -->, isMusicPlaying : " + isPlaying());
                if (MyMusicService.this.isPlaying()) {
                    Intent naIntent = new Intent(MyMusicService.this, LockScreenActivity.class);
                    naIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("EXTRA_BEAN", MyMusicService.this.getCurrentSong());
                    naIntent.putExtras(mBundle);
                    MyMusicService.this.startActivity(naIntent);
                }
            }
        }
    };

    public final void registerScreenOffReceiver() {
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOffReceiver, screenFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Pauses by broadcasting the pause action rather than calling pausePlayback, removes
     * notification 1999, and clears lastLogo so the next posted notification reloads its cover.
     */
    public BroadcastReceiver notificationCancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MyMusicService.UUS_NOTIFYCANCEL_BC.equals(intent.getAction())) {
                MyMusicService.this.sendAction(MyMusicService.UUS_PAUSE);
                getNotificationManager(MyMusicService.this).cancel(1999);
                suppressNotification = true;
                lastLogo = null;
            }

        }
    };

    public final void registerCancelReceiver() {
        IntentFilter cancelFilter = new IntentFilter();
        cancelFilter.addAction(UUS_NOTIFYCANCEL_BC);
        this.registerReceiver(this.notificationCancelReceiver, cancelFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * The only receiver here that pauses the player directly, and it does so only when something
     * is actually playing.
     */
    public BroadcastReceiver lockVideoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MyMusicService.UUS_LOCK_VIDEO_PLAY.equals(intent.getAction())) {
                if (MyMusicService.this.isPlaying()) {
                    pausePlayback();
                }
            }

        }
    };

    public final void registerLockVideoReceiver() {
        IntentFilter videoFilter = new IntentFilter();
        videoFilter.addAction(UUS_LOCK_VIDEO_PLAY);
        this.registerReceiver(this.lockVideoReceiver, videoFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Forwards the player's buffering percentage under EXTRA_PARAM1. It is called only while
     * preparing is set.
     */
    public void broadcastBufferUpdate(int percent) {
        Intent intent = new Intent();
        intent.setAction(UUS_BUFFER_UPDATE);
        intent.putExtra("EXTRA_PARAM1", percent);
        sendBroadcast(intent);
    }

    public void broadcastLockScreen(SongEntity bean) {
        Intent intent = new Intent();
        intent.setAction(UUS_LOCK_SCREEN_BC);
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_PARAM1", bean);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    /**
     * Requires playbackHandler, which is created in onCreate. Message 1001 makes PlaybackHandler
     * call updateNotification with this song, which may be null.
     */
    public void sendSongMessage(SongEntity bean) {
        Message message = new Message();
        message.obj = bean;
        message.what = 1001;
        playbackHandler.sendMessage(message);
    }

    public void sendAction(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        sendBroadcast(intent);
    }

    public void broadcastStatus(int status) {
        Intent intent = new Intent();
        intent.setAction(STATUS_CHANGE_BC);
        intent.putExtra("EXTRA_PARAM1", status);
        sendBroadcast(intent);
    }

    public void broadcastPlayBar(int level) {
        Intent intent = new Intent();
        intent.setAction(UUS_PLAYERVIEW_BC);
        intent.putExtra("EXTRA_BEAN", level);
        this.sendBroadcast(intent);
    }

    /**
     * Positions are in milliseconds. For example, start 45000, end 180000 and percent 25 describes
     * a quarter of a three-minute track.
     */
    public void broadcastSeek(long start, long end, int percent) {
        Intent intent = new Intent();
        intent.setAction(UUS_CHANGE_SEEK);
        intent.putExtra("EXTRA_PARAM1", start);
        intent.putExtra("EXTRA_PARAM2", end);
        intent.putExtra("EXTRA_PARAM3", percent);
        sendBroadcast(intent);
    }

    public void broadcastDuration(long duration) {
        Intent intent = new Intent();
        intent.setAction(UUS_DURATION);
        intent.putExtra("EXTRA_PARAM1", duration);
        sendBroadcast(intent);
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setMusicMessage(SongEntity song) {
        this.currentSong = song;
        AppLogger.info(TAG, "setMusicMessage-->");
    }

    /**
     * Expects remoteViews to be freshly built by updateNotification. Each PendingIntent gets its
     * own request code (5, 0, 2, 6, 3) so that equal intents do not share and overwrite one
     * another. The content intent opens SplashActivity when IntStateManager holds -1 and
     * MainActivity otherwise.
     */
    public final void showNotification(SongEntity bean) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "default");
        int startFlag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        Intent intentLs = IntStateManager.getInstance().getValue() == -1 ? new Intent(this, SplashActivity.class) :
                new Intent(this, MainActivity.class);
        PendingIntent intent = PendingIntent.getActivity(this, 5, intentLs, startFlag);
        remoteViews.setOnClickPendingIntent(R.id.ll_root, intent);
        Intent intentCancel = new Intent();
        intentCancel.setAction(UUS_NOTIFYCANCEL_BC);
        intentCancel.setPackage(getPackageName());
        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(this, 0, intentCancel, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.iv_close, stopPendingIntent);

        // The play button's action is fixed when the notification is built. If isPlaying changes
        // later, the button keeps its old action until the next 1001 refresh.
        if (isPlaying()) {
            Intent intentPause = new Intent();
            intentPause.setAction(UUS_PAUSE);
            intentPause.setPackage(getPackageName());

            PendingIntent pendingPause = PendingIntent.getBroadcast(this, 2, intentPause, PendingIntent.FLAG_UPDATE_CURRENT
                    | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.iv_play, pendingPause);
        } else {
            Intent intentPlay = new Intent();
            intentPlay.setAction(UUS_ACTION_IVON_PLAY_BC);
            intentPlay.setPackage(getPackageName());

            PendingIntent pendingPlay = PendingIntent.getBroadcast(this, 6, intentPlay, PendingIntent.FLAG_UPDATE_CURRENT
                    | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.iv_play, pendingPlay);
        }

        Intent intentNext = new Intent();
        intentNext.setAction(UUS_NEXT);
        intentNext.setPackage(getPackageName());

        PendingIntent pendingNext = PendingIntent.getBroadcast(this, 3, intentNext, PendingIntent.FLAG_UPDATE_CURRENT
                | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.iv_next, pendingNext);

        builder.setSmallIcon(R.drawable.logo);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.default_album));

        // The "default" channel is created lazily, once per service instance, with no sound. It is
        // separate from the "book009" channel used by the foreground notification.
        if (notificationChannel == null) {
            notificationChannel = new NotificationChannel("default", "default", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setVibrationPattern(new long[]{0});
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Notification notification = builder.build();
        // The custom layout replaces both the collapsed and expanded views. Setting flags directly
        // replaces any flags the builder set, leaving only the ongoing flag.
        notification.bigContentView = notification.contentView = remoteViews;
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.drawable.app_icon;
        notification.vibrate = new long[]{0};
        notification.sound = null;
        notificationManager.notify(1999, notification);
        // reference comparison: reload the cover only when the logo instance changed
        if (bean.logo != lastLogo) {
            // NotificationTarget writes the loaded bitmap into iv_album and re-notifies id 1999,
            // so the cover appears after the text notification has already been shown.
            notificationTarget = new NotificationTarget(this, remoteViews, R.id
                    .iv_album, notification, 1999);
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    Glide.with(MyMusicService.this)
                            .load(bean.logo)
                            .asBitmap().into(notificationTarget);
                    // lastLogo is recorded when the load is started, not when it finishes, so a
                    // failed load is not retried for the same logo instance.
                    MyMusicService.this.lastLogo = bean.logo;
                }
            });
        }
    }

    /**
     * Rebuilds the RemoteViews from scratch each time, then delegates posting to showNotification.
     * A null song is ignored, but a pending suppression is still consumed first.
     */
    public void updateNotification(SongEntity bean) {
        if (suppressNotification) {
            suppressNotification = false;
        } else if (bean != null) {
            remoteViews = new RemoteViews(getPackageName(), R.layout.widget_notification);
            // Picks between the plain and _zh title fields based on DataManager.isPaused.
            if (!DataManager.getInstance().isPaused()) {
                remoteViews.setTextViewText(R.id.tv_title, bean.albumName + " - " + bean.title);
            } else {
                remoteViews.setTextViewText(R.id.tv_title, bean.albumName_zh + " - " + bean.title_zh);
            }
            if (isPlaying()) {
                remoteViews.setImageViewResource(R.id.iv_play, R.drawable.play);
            } else {
                remoteViews.setImageViewResource(R.id.iv_play, R.drawable.paused);
            }
            // Shows the app icon as a placeholder while a new cover is fetched by
            // showNotification.
            if (bean.logo != lastLogo) {
                remoteViews.setImageViewResource(R.id.iv_album, R.drawable.app_icon);
            }
            showNotification(bean);
        }
    }

    /**
     * Restarts the current song from a fraction of its length. The source is re-prepared, and
     * startPlayback seeks once onPrepared fires. For example, a call at t=1000 ms is accepted,
     * while another at t=1500 ms falls inside the 1020 ms window and is only logged.
     */
    public void startFromProgress(final float progress) {
        if (mediaPlayer == null) {
            return;
        }
        AppLogger.info(TAG, "startFromProgress--->" + progress);
        if (System.currentTimeMillis() - lastPlayTime > 1000 + 20) {
            // 控制快速切换bug
            setComplete(false);
            lastPlayTime = System.currentTimeMillis();
            if (currentSong == null) {
                // Aborts before any status broadcast or player change when no song has been set.
                ToastUtil.showCenter("获取播放信息失败");
                return;
            }
            broadcastStatus(0);
            // Posting with zero delay runs the reset and prepare on the main looper after the
            // current call returns, with the flags reset inside the runnable.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        preparing = true;
                        prepared = false;
                        seekPending = false;
                        starting = true;
                        requestAudioFocus();
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(currentSong.url);
                        MyMusicService.this.progress = progress;
                        mediaPlayer.prepareAsync();
                    } catch (Exception e) {
                        e.printStackTrace();
                        broadcastStatus(6);
                    }
                }
            }, 0);
        } else {
            AppLogger.info(TAG, "startFromProgress click toFast--->");
        }
    }

    /**
     * Removing any pending 1003 before sending a new one keeps a single tick chain, because each
     * 1003 reschedules itself.
     */
    public final void scheduleProgressUpdates() {
        playbackHandler.removeMessages(1003);
        playbackHandler.sendEmptyMessage(1003);
    }

    /**
     * Does nothing unless the player is currently playing. After stopping, it rewinds the seek
     * display to 0 with the last known duration and broadcasts play-bar state 4.
     */
    public void stopPlayback() {
        AppLogger.info(TAG, "stop--->" + currentSong);
        if (mediaPlayer.isPlaying() && mediaPlayer != null) {
            mediaPlayer.stop();
            try {
                preparing = false;
                seekPending = false;
                cancelProgressUpdates();
                broadcastSeek(0, getDuration(), 0);
                broadcastPlayBar(4);
                sendSongMessage(currentSong);
            } catch (Exception e) {
                e.printStackTrace();
                AppLogger.info(TAG,"stop exception : " + e);
            }
        }
    }

    /**
     * Removing 1003 breaks the self-rescheduling tick chain. A 1002 progress message that is
     * already queued still runs once.
     */
    public final void cancelProgressUpdates() {
        playbackHandler.removeMessages(1003);
    }

    /**
     * Pauses only a playing player, but always stops the ticks. The play-bar and notification
     * updates are skipped when no song is set, and no status broadcast is sent.
     */
    public void pausePlayback() {
        AppLogger.info(TAG, "Pause--->");
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        cancelProgressUpdates();
        if (currentSong != null) {
            broadcastPlayBar(3);
            sendSongMessage(currentSong);
        }
    }

    /**
     * Clears preparing, so buffering updates stop being forwarded. It also restarts the progress
     * ticks and broadcasts status and play-bar state 2 even when mediaPlayer is null.
     */
    public void resumePlayback() {
        AppLogger.info(TAG, "Resume--->");
        preparing = false;
        if (mediaPlayer != null) {
            requestAudioFocus();
            mediaPlayer.start();
            PrefsStore.getInstance().setShowPlaybar(true);
            DataManager.getInstance().setFullscreen(false);
        }
        this.scheduleProgressUpdates();
        broadcastStatus(2);
        broadcastPlayBar(2);
        sendSongMessage(currentSong);
    }


    public SongEntity getCurrentSong() {
        return currentSong;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Only acts while preparing. Before prepare, and when not complete, it reports status 1
     * (buffering), unless a seek has just completed, in which case this update marks the player
     * prepared and reports 2. The buffer percentage itself is forwarded regardless of those two
     * branches.
     */
    @Override
    public void onBufferingUpdate(int percent) {
        if (preparing) {
            AppLogger.info(TAG, "onBufferingUpdate-->" + percent);
            AppLogger.info(TAG, "onBufferingUpdate isPrepard -->" + prepared);
            AppLogger.info(TAG, "onBufferingUpdate isComplete -->" + isComplete());
            if (!prepared && !isComplete()) {
                if (!seekPending) {
                    this.broadcastStatus(1);
                } else {
                    prepared = true;
                    seekPending = false;
                    this.broadcastStatus(2);
                }
            }
            this.broadcastBufferUpdate(percent);
        }
    }

    /**
     * Uses the stored duration, which is last set by the 1002 progress tick, to show the bar at
     * 100%. Setting complete stops onBufferingUpdate from sending further status changes, while
     * preparing keeps buffer percentages flowing.
     */
    @Override
    public void onCompletion() {
        AppLogger.info(TAG, "onCompletion-->");
        this.broadcastSeek(duration, duration, 100);
        this.broadcastStatus(6);
        this.broadcastPlayBar(6);
        this.sendSongMessage(currentSong);
        this.setComplete(true);
        this.prepared = false;
        this.preparing = true;
    }

    /**
     * startForeground is called at once with a minimal notification (id 1009) so the service can
     * run in the foreground. The player notification uses a different id, 1999. Receiver callbacks
     * run on the main thread after onCreate returns, so they cannot see the player or handler
     * before these are built.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel("book009", "知书",
                NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(channel);
        Notification notification = new Notification.Builder(getApplicationContext(), "book009").setSmallIcon(R.drawable.logo).build();
        startForeground(1009, notification);


        this.notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManagerCompat = NotificationManagerCompat.from(this);
        registerHeadsetReceivers();
        registerScreenOffReceiver();
        this.registerCancelReceiver();
        this.registerLockVideoReceiver();

        // Progress ticks and notification refreshes run on this thread.
        this.handlerThread = new HandlerThread("MusicPlayerHandler", Process.THREAD_PRIORITY_BACKGROUND);
        this.handlerThread.start();
        this.playbackHandler = new MyMusicService.PlaybackHandler(this, this.handlerThread.getLooper());
        this.mediaPlayer = new PLMediaPlayer(this);

        this.mediaPlayer.setOnCompletionListener(this);
        this.mediaPlayer.setOnBufferingUpdateListener(this);
        this.mediaPlayer.setOnPreparedListener(this);
        this.mediaPlayer.setOnErrorListener(this);
        this.mediaPlayer.setOnSeekCompleteListener(this);
    }

    /**
     * Unregisters all four receivers, drops pending main-thread runnables such as queued prepare
     * calls, and releases the player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(headsetReceiver);
        unregisterReceiver(screenOffReceiver);
        this.unregisterReceiver(this.notificationCancelReceiver);
        this.unregisterReceiver(this.lockVideoReceiver);
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
        }

    }

    /**
     * Leaves preparing set and prepared cleared, so the next buffering update reports status 1
     * again unless complete is set. Returning false tells the player the error was not handled
     * here.
     */
    @Override
    public boolean onError(int errorCode) {
        AppLogger.info(TAG, "onError-->" + errorCode);
        this.broadcastStatus(6);
        this.prepared = false;
        this.preparing = true;
        this.seekPending = false;
        return false;
    }

    /**
     * Sets prepared before startPlayback so buffering updates from the seek that startPlayback may
     * issue no longer broadcast status 1.
     */
    @Override
    public void onPrepared(int preparedTime) {
        AppLogger.info(TAG, "onPrepared-->" + preparedTime);
        this.prepared = true;
        this.startPlayback();
        this.scheduleProgressUpdates();
        this.broadcastDuration(this.mediaPlayer.getDuration());
        this.broadcastStatus(2);
    }

    /**
     * After seekTo, this broadcasts 2 directly and also raises seekPending, so the next buffering
     * update flips prepared on and broadcasts 2 once more.
     */
    @Override
    public void onSeekComplete() {
        AppLogger.info(TAG, "onSeekComplete-->");
        this.seekPending = true;
        this.scheduleProgressUpdates();
        this.broadcastDuration(this.mediaPlayer.getDuration());
        this.broadcastStatus(2);
    }

    /**
     * A null intent is only logged. START_NOT_STICKY means the system does not restart the service
     * after killing it unless new start intents are pending.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLogger.info(TAG, "Got new intent " + intent + ", startId = " + startId);
        this.startId = startId;
        if (intent != null) {
            this.handleCommandIntent(intent);
        }

        // Releases the wake lock taken by a WakefulBroadcastReceiver that started this service
        // from a media button.
        if (intent != null && intent.getBooleanExtra("frommediabutton", false)) {
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }

        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    public static NotificationManager getNotificationManager(MyMusicService service) {
        return service.notificationManager;
    }

    public long getDuration() {
        return this.duration;
    }

    public PLMediaPlayer getPlayer() {
        return this.mediaPlayer;
    }

    public PlaybackHandler getPlaybackHandler() {
        return this.playbackHandler;
    }

    public final void notifyHeadsetConnected() {
        sendAction(UUS_ACTION_VALUE_HEADSET_CONNECTED);
    }

    /**
     * Reads the command and NOISY extras only for that one action string. Any other action gives a
     * null command, which matches no branch. Each command is re-broadcast as one of this class's
     * actions rather than executed here.
     */
    public final void handleCommandIntent(Intent intent) {
        String action = intent.getAction();
        String command = "com.example.timber.musicservicecommand".equals(action) ?
                intent.getStringExtra("command") : null;
        boolean isNoisy = "com.example.timber.musicservicecommand".equals(action) ?
                intent.getBooleanExtra("NOISY", false) : false;
        AppLogger.info(TAG, "handleCommandIntent: action = " + action + ", command = " + command);

        if ("next".equals(command)) {
            sendAction(UUS_NEXT);
        } else if ("previous".equals(command)) {
            sendAction(UUS_PRE);
        } else if ("togglepause".equals(command)) {
            if (isPlaying()) {
                sendAction(UUS_PAUSE);
            } else {
                sendAction(UUS_RESUME);
            }
        } else if ("resume".equals(command)) {
            sendAction(UUS_RESUME);
        } else if ("pause".equals(command)) {
            // A pause marked NOISY is sent as the noisy action, and any other pause is sent as an
            // interruption.
            if (isNoisy) {
                sendAction(UUS_NOISY);
            } else {
                sendAction(UUS_ACTION_IVON_INTERRUPTION_BC);
            }
        } else if ("play".equals(command)) {
            sendAction(UUS_ACTION_IVON_PLAY_BC);
        } else if ("stop".equals(command)) {
            sendAction(UUS_STOP);
        }
    }

    /**
     * The AudioManager is fetched lazily on first use. Focus is requested for STREAM_SYSTEM with a
     * permanent gain, and the request result is ignored.
     */
    public void requestAudioFocus() {
        if (audioManager == null) {
            this.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioManager != null) {
            audioManager.requestAudioFocus(this.audioFocusListener, AudioManager.STREAM_SYSTEM, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    public boolean isComplete() {
        return complete;
    }


    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }


    /**
     * Starts the current song from its own saved progress fraction. Unlike startFromProgress, it
     * clears complete even when the call is debounced, leaves starting untouched and resets
     * startPosition immediately rather than inside the runnable.
     */
    public void play() {
        AppLogger.info(TAG, "play--->" + currentSong);

        setComplete(false);
        if (System.currentTimeMillis() - lastPlayTime > 1000 + 20) {
            // 控制快速切换bug
            lastPlayTime = System.currentTimeMillis();
            if (currentSong == null) {
                ToastUtil.showCenter("獲取播放信息失敗");
                return;
            }
            broadcastStatus(0);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        preparing = true;
                        prepared = false;
                        seekPending = false;
                        // The saved fraction is applied by startPlayback after onPrepared. For
                        // example, 0.1 on a 300000 ms track starts at 30000 ms.
                        progress = currentSong.progress;
                        requestAudioFocus();
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(currentSong.url);
                        mediaPlayer.prepareAsync();
                    } catch (Exception e) {
                        e.printStackTrace();
                        broadcastStatus(6);
                    }
                }
            }, 0);
            startPosition = 0;
        } else {
            AppLogger.info(TAG, "play click toFast--->");
        }
    }

    /**
     * Sets preparing and clears prepared so that onSeekComplete and the following buffering update
     * carry the status from 1 back to 2. For example, 0.4 on a 250000 ms track seeks to 100000 ms.
     */
    public void seekTo(float progress) {
        if (mediaPlayer != null) {
            preparing = true;
            prepared = false;
            seekPending = false;
            this.progress = progress;
            // seek内部计算时已经用了当前的duration
            mediaPlayer.seekTo((long) (progress * mediaPlayer.getDuration()));
            AppLogger.info(TAG, "setPlayerProgress : " + mediaPlayer.getDuration() * progress);
            broadcastStatus(1);
        }
    }

    /**
     * Speed changes go straight to the player. Any exception is logged and otherwise ignored.
     */
    public void setPlaySpeed(float speed) {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setPlaySpeed(speed);
            } catch (Exception e) {
                AppLogger.error(TAG, "playWithRate Exception e: " + e);
            }
        }
    }

    /**
     * Returned from onBind for in-process clients, which call getService to invoke the service's
     * methods directly on their own thread.
     */
    public class MusicBinder extends Binder {
        public MyMusicService getService() {
            return MyMusicService.this;
        }
    }

    // 1001: refresh the notification, 1002: publish progress, 1003: progress tick every second
    public static final class PlaybackHandler extends Handler {
        /**
         * A weak reference means messages still queued after the service is gone find null and are
         * ignored rather than keeping the service alive.
         */
        public final WeakReference serviceRef;
        public float playbackRate = 1.0F;

        public PlaybackHandler(MyMusicService service, Looper looper) {
            super(looper);
            this.serviceRef = new WeakReference(service);
        }

        @Override
        public void handleMessage(Message msg) {
            MyMusicService service = (MyMusicService) this.serviceRef.get();
            if (service != null) {
                switch (msg.what) {
                    case 1001:
                        service.updateNotification((SongEntity) msg.obj);
                        return;
                    // The duration > 0 guard skips unknown lengths and avoids division by zero.
                    // For example, position 45000 and duration 180000 give (45000/180000)*100 =
                    // 25. Storing the duration here is what later feeds onCompletion and
                    // stopPlayback.
                    case 1002:
                        if (service.getPlayer() != null && service.getPlaybackHandler() != null) {
                            long position = service.getPlayer().getCurrentPosition();
                            long duration = service.getPlayer().getDuration();
                            if (duration > 0L) {
                                service.setDuration(duration);
                                service.broadcastSeek(position, duration, (int) ((double) position / duration * 100));
                            }
                        }
                        break;
                    // Requests a progress broadcast only while playing, then always reschedules
                    // itself one second later. The chain therefore keeps ticking through buffering
                    // or pauses until cancelProgressUpdates removes it.
                    case 1003:
                        if (service.getPlayer() != null && service.getPlaybackHandler() != null) {
                            if (service.getPlayer().isPlaying()) {
                                service.getPlaybackHandler().sendEmptyMessage(1002);
                            }

                            service.getPlaybackHandler().removeMessages(1003);
                            service.getPlaybackHandler().sendEmptyMessageDelayed(1003, 1000L);
                        }
                }

            }
        }
    }
}
