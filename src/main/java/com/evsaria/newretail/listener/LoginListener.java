/*
 * Receives a ShareSDK login's outcome as success, error or cancel for the platform.
 */
package com.evsaria.newretail.listener;

import cn.sharesdk.framework.Platform;

public interface LoginListener {
    void onSuccess (Platform platform);

    void onError (Platform platform);

    void onCancel (Platform platform);
}
