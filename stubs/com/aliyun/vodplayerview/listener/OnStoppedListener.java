// Stand-in for the Aliyun player view module's OnStoppedListener (com.aliyun.vodplayerview.listener):
// told when the player stops.
package com.aliyun.vodplayerview.listener;

public interface OnStoppedListener {
    void onStop();
}
