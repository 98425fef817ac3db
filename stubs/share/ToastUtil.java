package share;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for ShareSDK OnekeyShare's ShareContentCustomizeCallback (named ToastUtil here): lets
 * the caller adjust the parameters for the platform just before they are shared.
 */
public interface ToastUtil {
    void onShare(Platform platform, Platform.ShareParams params);
}
