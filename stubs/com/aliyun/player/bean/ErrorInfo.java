// Stand-in for the AliyunPlayer SDK's ErrorInfo (com.aliyun.player.bean): the error a player
// reports through IPlayer.OnErrorListener; the app reads its code.
package com.aliyun.player.bean;

public class ErrorInfo {
    private final int code;

    public ErrorInfo(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
