/*
 * Builds Intents for the app's screens and starts them, mostly through startActivityWithSlide or
 * startActivityWithFade. Those two attach custom enter and exit animations and swallow any
 * Throwable thrown while starting. dispatchIntent maps a numeric link type to one of the web
 * screens. Extras travel under string keys that the target activities must read by the same names,
 * and EXTRA_PARAM1 to EXTRA_PARAM3 carry different types on different screens, such as an int flag
 * for WebActivity and a String for MainActivity.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import com.evsaria.newretail.Activity.BlankActivity;
import com.evsaria.newretail.Activity.CaptureActivity;
import com.evsaria.newretail.Activity.GalleryDisplayActivity;
import com.evsaria.newretail.Activity.MainActivity;
import com.evsaria.newretail.Activity.MusicNowingActivity;
import com.evsaria.newretail.Activity.ScanWebActivity;
import com.evsaria.newretail.Activity.UpgradeActivity;
import com.evsaria.newretail.Activity.WebActivity;
import com.evsaria.newretail.R;
import com.evsaria.newretail.listener.QRCodeListener;
import com.evsaria.newretail.model.HtmlVersionInfoEntity;
import com.evsaria.newretail.model.LogoBean;

public abstract class IntentUtil {
    /**
     * Ignores an empty link or type -1. Types 0 to 3 open WebActivity, BlankActivity, WebActivity
     * with flag 1 and ScanWebActivity, and any other type does nothing. For example, type 2 with
     * link "x" calls openWebActivityWithParam(target, "x", 1).
     */
    public static void dispatchIntent(Activity target, String link, int type) {
        if (TextUtils.isEmpty(link)) {
            return;
        }
        if (type == -1) {
            return;
        }
        AppLogger.info("IntentUtil", "dispatchIntent after link " + link);

        switch (type) {
            case 0:
                IntentUtil.openWebActivity(target, link);
                break;
            case 1:
                IntentUtil.openBlankWeb(target, link);
                break;
            case 2:
                IntentUtil.openWebActivityWithParam(target, link, 1);
                break;
            case 3:
                IntentUtil.openScanWeb(target, link);
                break;

            default:
                break;
        }
    }

    /**
     * Any Throwable from starting the activity, such as one caused by an oversized extras bundle,
     * is logged and dropped. The caller gets no sign that the screen did not open.
     */
    public static void startActivityWithFade(Context context, Intent intent) {


        // 進場 / 退場動畫資源
        ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeCustomAnimation(context, R.anim.fade_in, R.anim.fade_toShot);
        try {
            ContextCompat.startActivity(context, intent, optionsCompat.toBundle());
        }catch (Throwable e)
        {
            AppLogger.error("IntentUtil","[rowan][start activity exception] parcel data too large!" + e);
        }
    }

    /**
     * Same guard as startActivityWithFade but with the push-left animations. Most openers in this
     * class go through it.
     */
    public static void  startActivityWithSlide(Context context, Intent intent) {

        // 進場 / 退場動畫資源
        ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeCustomAnimation(context, R.anim.push_left_in, R.anim.push_left_out);
        try {
            ContextCompat.startActivity(context, intent, optionsCompat.toBundle());
        }catch (Throwable e)
        {
            AppLogger.error("IntentUtil","[rowan][start activity exception] parcel data too large!" + e);
        }
    }


    /**
     * context must be an Activity because it is cast for overridePendingTransition. The transition
     * is set right after startActivity so that it applies to this launch.
     */
    public static void startActivityByClass(Context context, Class activityClass)
    {
        Intent intent = new Intent(context, activityClass);
        context.startActivity(intent);
        // 進場 / 退場動畫資源
        ((Activity)context).overridePendingTransition(R.anim.push_up_in, R.anim.activity_notmove);
    }


    /**
     * Starts directly, without an animation or the Throwable guard, so failures reach the caller.
     */
    public static void openBlankWeb(Activity activity, String url) {
        Intent intent = new Intent();
        intent.setClass(activity, BlankActivity.class);
        intent.putExtra("weburl", url);
        activity.startActivity(intent);
    }



    /**
     * The fullscreen flag travels as a boolean under EXTRA_PARAM3.
     */
    public static void openBlankWebWithFlag(Activity activity, String url, boolean fullscreen ) {
        Intent intent = new Intent();
        intent.setClass(activity, BlankActivity.class);
        intent.putExtra("weburl", url);
        intent.putExtra("EXTRA_PARAM3", fullscreen);
        activity.startActivity(intent);
    }



    /**
     * Delegates to CaptureActivity.start, which receives the callback.
     */
    public static void startQrCapture(Activity activity, QRCodeListener callback) {
        CaptureActivity.start(activity, callback);
    }

    public static void showLogoGallery(Context context, LogoBean[] list, int position) {
        showLogoGalleryAt(context, list, position, 0);
    }

    /**
     * position selects the starting item. from goes under key_logo_from and is 0 when called
     * through showLogoGallery.
     */
    public static void showLogoGalleryAt(Context context, LogoBean[] list, int position, int from) {
        Intent intent = new Intent(context, GalleryDisplayActivity.class);
        intent.putExtra("LOGO_LIST", list);
        intent.putExtra("LOGO_POSITION", position);
        intent.putExtra("key_logo_from", from);
        IntentUtil.startActivityWithSlide(context, intent);
    }




    /**
     * Sends a null EXTRA_PARAM1.
     */
    public static void openMainActivity(Activity activity) {
        openMainActivityWithParam(activity, null);
    }


    /**
     * Sends the tab index as an int under EXTRA_PARAM3.
     */
    public static void openMainActivityAtTab(Activity activity, int tabIndex) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("EXTRA_PARAM3", tabIndex);
        IntentUtil.startActivityWithSlide(activity, intent);
    }


    /**
     * Puts data under EXTRA_PARAM1 and param under EXTRA_PARAM2.
     */
    public static void openMainActivityWithParams(Activity activity,int param, String data) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("EXTRA_PARAM1", data);
        intent.putExtra("EXTRA_PARAM2",param);
        IntentUtil.startActivityWithSlide(activity, intent);
    }




    public static void openMainActivityWithParam(Activity activity, String data) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("EXTRA_PARAM1", data);
        IntentUtil.startActivityWithSlide(activity, intent);
    }

    /**
     * Puts the URL under web_new_url, whereas openWebActivity uses weburl. param defaults to 0.
     */
    public static void openWebPage(Activity activity, String url) {
        openWebPageWithParam(activity, url,0);

    }

    public static void openWebPageWithParam(Activity activity, String url, int param) {
        Intent intent = new Intent();
        intent.setClass(activity, WebActivity.class);
        intent.putExtra("web_new_url", url);
        intent.putExtra("EXTRA_PARAM1", param);
        IntentUtil.startActivityWithSlide(activity, intent);
    }





    /**
     * Uses the fade animation instead of slide. playing goes under EXTRA_PARAM3.
     */
    public static void openMusicPlayer(Activity activity, String url, boolean playing) {
        Intent intent = new Intent();
        intent.setClass(activity, MusicNowingActivity.class);
        intent.putExtra("weburl", url);
        intent.putExtra("EXTRA_PARAM3", playing);
        IntentUtil.startActivityWithFade(activity, intent);
    }



    public static void openScanWeb(Activity activity, String url) {
        Intent intent = new Intent();
        intent.setClass(activity, ScanWebActivity.class);
        intent.putExtra("weburl", url);
        IntentUtil.startActivityWithSlide(activity, intent);

    }






    /**
     * swipe and htmlVersionInfoEntity are added only when present, so UpgradeActivity must handle
     * their absence. mode is always sent under EXTRA_PARAM2.
     */
    public static void openUpgradePage(Activity activity, int mode, String swipe, HtmlVersionInfoEntity htmlVersionInfoEntity) {
        Intent intent = new Intent(activity,UpgradeActivity.class);
        if(!TextUtils.isEmpty(swipe))
        {
            intent.putExtra("EXTRA_PARAM1", swipe);
        }
        intent.putExtra("EXTRA_PARAM2", mode);
        if(htmlVersionInfoEntity != null)
        {
            intent.putExtra("htmlVersionInfoEntity", htmlVersionInfoEntity);
        }

        IntentUtil.startActivityWithSlide(activity, intent);
    }





    public static void openWebActivity(Activity activity, String url) {
        openWebActivityWithParam(activity, url,0);
    }



    /**
     * flag goes under EXTRA_PARAM1. dispatchIntent passes 1 and openWebActivity passes 0.
     */
    public static void openWebActivityWithParam(Activity activity, String url, int flag) {
        Intent intent = new Intent();
        intent.setClass(activity, WebActivity.class);
        intent.putExtra("weburl", url);
        intent.putExtra("EXTRA_PARAM1", flag);
        IntentUtil.startActivityWithSlide(activity, intent);
    }
}
