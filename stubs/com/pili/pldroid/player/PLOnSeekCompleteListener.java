// Stand-in for PLDroidPlayer's (Qiniu, com.pili.pldroid.player) PLOnSeekCompleteListener, which no
// registry serves. PLMediaPlayer in this folder calls it from android.media.MediaPlayer's callback.
package com.pili.pldroid.player;

public interface PLOnSeekCompleteListener {
    void onSeekComplete();
}
