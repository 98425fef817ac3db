package cn.sharesdk.framework;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for ShareSDK's Platform (MobSDK ShareSDK, served only from mob's own repository). No
 * vendor app or account is reachable here, so share and showUser answer the listener as the
 * service does for a user who cancels, unless a test set an answer with ShareSDK.setNextAnswer.
 */
public abstract class Platform {

    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;

    /** Action code of showUser (LoginManager2 forwards only this one). */
    public static final int ACTION_USER_INFOR = 8;
    /** Action code of share. */
    public static final int ACTION_SHARE = 9;

    private PlatformActionListener listener;
    private final PlatformDb db = new PlatformDb();
    private boolean ssoDisabled;

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * The flag is stored but nothing here reads it; in ShareSDK, true makes sign-in use a web page
     * instead of the vendor's app.
     */
    public void SSOSetting(boolean disabled) {
        ssoDisabled = disabled;
    }

    /**
     * Whether the vendor's own app is installed; it never is here.
     */
    public boolean isClientValid() {
        return false;
    }

    public boolean isAuthValid() {
        return db.isValid();
    }

    /**
     * params is ignored and nothing is sent; the listener gets only the answer set by
     * ShareSDK.setNextAnswer, or a cancel.
     */
    public void share(ShareParams params) {
        answer(ACTION_SHARE);
    }

    /**
     * Signs in (if needed) and reads the user's profile into getDb(). account null means the
     * signed-in user.
     */
    public void showUser(String account) {
        // account is ignored here, so every call behaves the same whatever account is named.
        answer(ACTION_USER_INFOR);
    }

    private void answer(int action) {
        ShareSDK.Answer answer = ShareSDK.takeNextAnswer();
        if (answer != null && answer.result != null && action == ACTION_USER_INFOR) {
            for (Map.Entry<String, Object> e : answer.result.entrySet()) {
                db.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
        }
        if (listener == null) {
            return;
        }
        if (answer == null) {
            listener.onCancel(this, action);
        } else if (answer.error != null) {
            listener.onError(this, action, answer.error);
        } else {
            listener.onComplete(this, action, answer.result);
        }
    }

    /**
     * What to share: text, title, links and one image (path, URL or bitmap).
     */
    public static class ShareParams {
        private String title;
        private String titleUrl;
        private String url;
        private String musicUrl;
        private String text;
        private String imagePath;
        private String imageUrl;
        private String comment;
        private String filePath;
        private int shareType;
        private Bitmap imageData;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitleUrl() {
            return titleUrl;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getMusicUrl() {
            return musicUrl;
        }

        public void setMusicUrl(String musicUrl) {
            this.musicUrl = musicUrl;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public int getShareType() {
            return shareType;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public Bitmap getImageData() {
            return imageData;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }
    }
}
