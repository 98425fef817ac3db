package share;

import android.app.Activity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * Stand-in for ShareSDK's OnekeyShare (named ShareBuilder here): collects what to share, then
 * show() shares it to the platform set with setPlatform. Without a platform the real one shows its
 * platform grid; here no platform is ever chosen, so nothing is shared, as when the user closes it.
 */
public class ShareBuilder {

    private final Platform.ShareParams params = new Platform.ShareParams();
    private String platform;
    private boolean silent;
    private PlatformActionListener callback;
    private ToastUtil interceptor;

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

    public void prepare() {
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setShareInterceptor(ToastUtil interceptor) {
        this.interceptor = interceptor;
    }

    public void show(Activity activity) {
        ShareSDK.setActivity(activity);
        Platform target = platform == null ? null : ShareSDK.getPlatform(platform);
        if (target == null) {
            return;
        }
        if (interceptor != null) {
            interceptor.onShare(target, params);
        }
        target.setPlatformActionListener(callback);
        target.share(params);
    }
}
