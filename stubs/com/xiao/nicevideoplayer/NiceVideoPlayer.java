// Stand-in for the NiceVideoPlayer fork's player view (com.xiao.nicevideoplayer.NiceVideoPlayer; the
// library was on JCenter and no registry here serves it): a small working player over
// android.media.MediaPlayer. It shows the video on a TextureView under its controller
// (TxVideoPlayerController), plays the address the controller sets up from a given position,
// pauses, releases, and enters and leaves full screen. Only the members the app and the
// controller call.
package com.xiao.nicevideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import video.VideoPlayerManager;

public class NiceVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    /**
     * The NiceVideoPlayer library also has a prepared state and two buffering states; this stub
     * never enters them, since onPrepared goes from PREPARING straight to PLAYING and buffering is
     * never reported.
     */
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_COMPLETED = 7;

    private static final String TAG = "NiceVideoPlayer";

    private int playerType;
    private Context hostContext;
    private String url;
    private TxVideoPlayerController controller;
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private int state = STATE_IDLE;
    private boolean fullScreen;

    public NiceVideoPlayer(Context context) {
        this(context, null);
    }

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        hostContext = context;
        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The kind of decoder; this stand-in always uses MediaPlayer. */
    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    /** The screen that hosts the player; full screen changes its window and orientation. */
    public void bindActivity(Context context) {
        this.hostContext = context;
    }

    public void setController(TxVideoPlayerController controller) {
        if (this.controller != null) {
            removeView(this.controller);
        }
        this.controller = controller;
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        controller.setNiceVideoPlayer(this);
    }

    /** The address the next start plays. */
    public void setUp(String url) {
        this.url = url;
    }

    public int getState() {
        return state;
    }

    /**
     * Opens the address and plays it from the position (milliseconds). It does nothing unless the
     * player is idle.
     */
    public void start(final long position) {
        // Unlike the library's start, which runs only from idle, this also starts again from
        // STATE_ERROR, and it requests no audio focus before opening, which the library does.
        if (state != STATE_IDLE && state != STATE_ERROR) {
            return;
        }
        VideoPlayerManager.getInstance().setCurrentPlayer(this);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                .build());
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                if (position > 0) {
                    mp.seekTo((int) position);
                }
                setState(STATE_PLAYING);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setState(STATE_COMPLETED);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "onError what=" + what + " extra=" + extra);
                setState(STATE_ERROR);
                return true;
            }
        });
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
        try {
            mediaPlayer.setDataSource(url);
            setState(STATE_PREPARING);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "open " + url + " failed", e);
            setState(STATE_ERROR);
        }
    }

    /** Continues a paused or finished video, or opens it again from the position when idle. */
    public void restart(long position) {
        if (state == STATE_PAUSED || state == STATE_COMPLETED) {
            mediaPlayer.start();
            setState(STATE_PLAYING);
        } else if (state == STATE_IDLE || state == STATE_ERROR) {
            releasePlayer();
            start(position);
        }
    }

    public void pause() {
        if (state == STATE_PLAYING) {
            mediaPlayer.pause();
            setState(STATE_PAUSED);
        }
    }

    public long getDuration() {
        if (mediaPlayer == null || state == STATE_IDLE || state == STATE_PREPARING || state == STATE_ERROR) {
            return 0;
        }
        return mediaPlayer.getDuration();
    }

    public long getCurrentPosition() {
        if (mediaPlayer == null || state == STATE_IDLE || state == STATE_PREPARING || state == STATE_ERROR) {
            return 0;
        }
        return mediaPlayer.getCurrentPosition();
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * Full screen: the window hides the status bar. byRotation tells that the screen has already
     * turned to landscape; otherwise the player turns it.
     */
    public void enterFullScreen(boolean byRotation) {
        // Unlike the library, which moves the player into the activity's content view and hides
        // the action bar, this stub leaves the view where its layout put it and only changes the
        // window flag and orientation.
        if (fullScreen) {
            return;
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (!byRotation) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
        fullScreen = true;
    }

    /**
     * Back from full screen; byRotation tells that the screen has already turned to portrait.
     * False when the player was not in full screen.
     */
    public boolean exitFullScreen(boolean byRotation) {
        if (!fullScreen) {
            return false;
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (!byRotation) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        fullScreen = false;
        return true;
    }

    /** Frees the MediaPlayer; the controller goes back to its idle look. */
    public void release() {
        // Unlike the library's release, this neither leaves full screen nor saves the play
        // position; full screen stays on until exitFullScreen is called.
        releasePlayer();
        setState(STATE_IDLE);
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void setState(int state) {
        this.state = state;
        if (controller != null) {
            controller.onPlayStateChanged(state);
        }
    }

    private Activity getActivity() {
        Context context = hostContext;
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
