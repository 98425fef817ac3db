package cn.sharesdk.framework;

import android.app.Activity;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.whatsapp.WhatsApp;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's entry point (MobSDK ShareSDK, served only from mob's own repository).
 * It knows the platforms the app names (Facebook, Twitter, Wechat, WechatMoments, WhatsApp) and
 * answers null for any other name. Each platform answers as for a user who cancels; a test may set
 * the next answer with setNextAnswer.
 */
public class ShareSDK {

    private static final HashMap<String, Platform> platforms = new HashMap<>();
    private static Activity activity;
    private static Answer nextAnswer;

    static class Answer {
        final HashMap<String, Object> result;
        final Throwable error;

        Answer(HashMap<String, Object> result, Throwable error) {
            this.result = result;
            this.error = error;
        }
    }

    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            if (Facebook.NAME.equals(name)) {
                platform = new Facebook();
            } else if (Twitter.NAME.equals(name)) {
                platform = new Twitter();
            } else if (Wechat.NAME.equals(name)) {
                platform = new Wechat();
            } else if (WechatMoments.NAME.equals(name)) {
                platform = new WechatMoments();
            } else if (WhatsApp.NAME.equals(name)) {
                platform = new WhatsApp();
            } else {
                return null;
            }
            platforms.put(name, platform);
        }
        return platform;
    }

    /**
     * The activity that sign-in screens would be shown over.
     */
    public static void setActivity(Activity activity) {
        ShareSDK.activity = activity;
    }

    /**
     * For tests: the next share or showUser completes with result (for showUser its entries, such
     * as "userID", "nickname", "icon", "gender", "unionid", fill the platform's PlatformDb), or
     * fails with error when error is not null. Used once; afterwards actions are cancelled again.
     */
    public static synchronized void setNextAnswer(HashMap<String, Object> result, Throwable error) {
        nextAnswer = new Answer(result, error);
    }

    static synchronized Answer takeNextAnswer() {
        Answer answer = nextAnswer;
        nextAnswer = null;
        return answer;
    }
}
