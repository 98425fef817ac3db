package cn.sharesdk.onekeyshare;

import android.app.Activity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * Stand-in for ShareSDK's OnekeyShare: collects what to share, then show() shares it to the
 * platform set with setPlatform. Without a platform the real one shows its platform grid; here
 * no platform is ever chosen, so nothing is shared, as when the user closes it.
 */
public class OnekeyShare {

    private final Platform.ShareParams params = new Platform.ShareParams();
    private String platform;
    private boolean silent;
    private PlatformActionListener callback;
    private ShareContentCustomizeCallback customizeCallback;

    public void setFilePath(String filePath) {
        params.setFilePath(filePath);
    }

    public void setTitle(String title) {
        params.setTitle(title);
    }

    public void setTitleUrl(String titleUrl) {
        params.setTitleUrl(titleUrl);
    }

    public void setUrl(String url) {
        params.setUrl(url);
    }

    public void setMusicUrl(String musicUrl) {
        params.setMusicUrl(musicUrl);
    }

    public void setText(String text) {
        params.setText(text);
    }

    public void setImagePath(String imagePath) {
        params.setImagePath(imagePath);
    }

    public void setImageUrl(String imageUrl) {
        params.setImageUrl(imageUrl);
    }

    public void setComment(String comment) {
        params.setComment(comment);
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * The body is empty here; in ShareSDK this makes sign-in use a web page instead of the
     * vendor's app.
     */
    public void disableSSOWhenAuthorize() {
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback customizeCallback) {
        this.customizeCallback = customizeCallback;
    }

    public void show(Activity activity) {
        ShareSDK.setActivity(activity);
        // silent is never read, so a set platform is always shared to directly, with no edit
        // screen.
        Platform target = platform == null ? null : ShareSDK.getPlatform(platform);
        if (target == null) {
            return;
        }
        if (customizeCallback != null) {
            customizeCallback.onShare(target, params);
        }
        target.setPlatformActionListener(callback);
        target.share(params);
    }
}
