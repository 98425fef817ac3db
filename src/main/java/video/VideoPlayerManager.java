/*
 * Singleton holding at most one NiceVideoPlayer. Registering a different player releases the
 * previous one, release clears it, and onBackPressed lets a full-screen player take the back key.
 */
package video;

import com.xiao.nicevideoplayer.NiceVideoPlayer;

/**
 * Keeps the one video player that is playing, so a screen can release it or let it take the back
 * key (leaving full screen).
 */
public class VideoPlayerManager {

    private static VideoPlayerManager instance;

    private NiceVideoPlayer currentPlayer;

    public static synchronized VideoPlayerManager getInstance() {
        if (instance == null) {
            instance = new VideoPlayerManager();
        }
        return instance;
    }

    public NiceVideoPlayer getCurrentPlayer() {
        return currentPlayer;
    }

    /**
     * Another player that starts releases the one before it.
     */
    public void setCurrentPlayer(NiceVideoPlayer player) {
        // Registering the same player again does nothing, so that player keeps playing.
        if (currentPlayer != player) {
            release();
            currentPlayer = player;
        }
    }

    public void release() {
        if (currentPlayer != null) {
            currentPlayer.release();
            // Cleared after releasing, so a second release call finds null and does nothing.
            currentPlayer = null;
        }
    }

    /**
     * True when the back key was used to leave full screen.
     */
    public boolean onBackPressed() {
        if (currentPlayer != null && currentPlayer.isFullScreen()) {
            // Returns exitFullScreen's own answer; a player that is not in full screen never sees
            // the key.
            return currentPlayer.exitFullScreen(false);
        }
        return false;
    }
}
