// Stand-in for PLDroidPlayer's (Qiniu, com.pili.pldroid.player) PLMediaPlayer, which no registry
// serves (it ships as a jar plus a native player). Only the members MyMusicService calls; each one
// hands on to android.media.MediaPlayer, and its callbacks to the PLOn*Listener interfaces.
package com.pili.pldroid.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.SystemClock;

import java.io.IOException;

public class PLMediaPlayer {
    /**
     * The real PLMediaPlayer exposes none of these fields; here they are public, so a caller can
     * reach the wrapped MediaPlayer, its state and the listeners directly.
     */
    public final Context context;
    public final MediaPlayer player = new MediaPlayer();
    /** true from a set source until reset: the host's MediaPlayer does not refuse a second source. */
    public boolean sourceSet;
    public long prepareStart;
    /** The play rate, kept here too where the host's MediaPlayer gives no PlaybackParams. */
    public float speed = 1f;
    public PLOnCompletionListener completionListener;
    public PLOnPreparedListener preparedListener;
    public PLOnSeekCompleteListener seekCompleteListener;
    public PLOnBufferingUpdateListener bufferingUpdateListener;
    public PLOnErrorListener errorListener;

    public PLMediaPlayer(Context context) {
        this.context = context;
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (completionListener != null) {
                    completionListener.onCompletion();
                }
            }
        });
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (preparedListener != null) {
                    preparedListener.onPrepared((int) (SystemClock.elapsedRealtime() - prepareStart));
                }
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (seekCompleteListener != null) {
                    seekCompleteListener.onSeekComplete();
                }
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (bufferingUpdateListener != null) {
                    bufferingUpdateListener.onBufferingUpdate(percent);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (errorListener != null) {
                    // The code handed on is MediaPlayer's what value, not one of PLDroidPlayer's
                    // own error codes, and MediaPlayer's extra value is dropped.
                    errorListener.onError(what);
                }
                // The error is reported only through PLOnErrorListener, not as a completion too.
                return true;
            }
        });
    }

    /**
     * As the real player: only an idle (new or reset) player takes a source, else
     * IllegalStateException.
     */
    public void setDataSource(String path) throws IOException {
        if (sourceSet) {
            throw new IllegalStateException("setDataSource called in a state other than idle");
        }
        player.setDataSource(path);
        sourceSet = true;
    }

    public void reset() {
        player.reset();
        sourceSet = false;
    }

    public void prepareAsync() {
        prepareStart = SystemClock.elapsedRealtime();
        player.prepareAsync();
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void stop() {
        player.stop();
    }

    public void release() {
        player.release();
        sourceSet = false;
    }

    public void seekTo(long msec) {
        player.seekTo((int) msec);
    }

    /**
     * 0 while no prepared source is loaded.
     */
    public long getDuration() {
        try {
            return Math.max(player.getDuration(), 0);
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public long getCurrentPosition() {
        try {
            return player.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    /**
     * false (not an exception) in a state where MediaPlayer can't say.
     */
    public boolean isPlaying() {
        try {
            return player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void setPlaySpeed(float speed) {
        PlaybackParams params = player.getPlaybackParams();
        if (params != null) {
            player.setPlaybackParams(params.setSpeed(speed));
        }
        this.speed = speed;
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        this.completionListener = listener;
    }

    public void setOnPreparedListener(PLOnPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setOnSeekCompleteListener(PLOnSeekCompleteListener listener) {
        this.seekCompleteListener = listener;
    }

    public void setOnBufferingUpdateListener(PLOnBufferingUpdateListener listener) {
        this.bufferingUpdateListener = listener;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        this.errorListener = listener;
    }
}
