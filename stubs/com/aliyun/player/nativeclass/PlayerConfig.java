// Stand-in for the AliyunPlayer SDK's PlayerConfig (com.aliyun.player.nativeclass): the two
// settings this app changes before it sets a source.
package com.aliyun.player.nativeclass;

public class PlayerConfig {
    /** Longest delay a live stream may build up, in milliseconds. */
    public int mMaxDelayTime = 5000;
    /** Whether SEI data in the stream is handed to IPlayer.OnSeiDataListener. */
    public boolean mEnableSEI;
}
