// Stand-in for the Aliyun player view module's OnChangeQualityListener
// (com.aliyun.vodplayerview.listener).
package com.aliyun.vodplayerview.listener;

public interface OnChangeQualityListener {
    void onChangeQualitySuccess(String finalQuality);

    void onChangeQualityFail(int code, String msg);
}
