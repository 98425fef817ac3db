package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for ShareSDK OnekeyShare's ShareContentCustomizeCallback: lets the caller adjust the
 * parameters for the platform just before they are shared.
 */
public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams params);
}
