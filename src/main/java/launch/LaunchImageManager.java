/*
 * Fetches the list of launch-screen images from the server, stores it as JSON in preferences, and
 * later picks one stored entry at random among those whose begin/end time window contains the
 * current moment. requestLaunchImage makes the network call on an IO thread and handles the result
 * on the main thread. There, processList saves the list, signals the Callback and preloads one
 * image through Glide. pickRandomLaunchImage and isActive work only from the stored copy, so they
 * see whatever the last handled response saved. A shared instance is reached through getInstance.
 */
package launch;

import app.util2.ApiUrls;
import app.util2.AppLogger;
import app.util2.EmptyUtil;
import app.util2.JsonParser;
import app.util2.PrefsStore;
import app.config.BasicConfig2;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evsaria.newretail.listener.ResponseListener;
import com.evsaria.newretail.model.HttpResult;
import com.evsaria.newretail.model.LaunchImageEntity;
import com.evsaria.newretail.model.LaunchImageEntityRes;
import com.evsaria.newretail.net.CommonParam;
import com.evsaria.newretail.net.HttpManager;
import com.evsaria.newretail.net.NowBookApi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class LaunchImageManager {
    /**
     * Preference key that saveCache writes and getCachedList reads; renaming it leaves any
     * previously stored list unread.
     */
    public static String adInfoKey = "key_adinfo";
    public boolean enabled = true;
    public boolean ready = false;
    public boolean dismissed = false;
    public boolean requesting = false;


    public LaunchImageManager() {
    }

    public static LaunchImageManager getInstance() {
        // InstanceHolder is initialized by the JVM on the first call here, so the shared instance
        // is created lazily and once.
        return InstanceHolder.INSTANCE;
    }

    /*****************************************查 *********************************************************/

    /**
     * 获得缓存数据
     */
    public List<LaunchImageEntity> getCachedList() {
        // Returns null both when nothing is stored and when parsing fails, so callers must treat
        // null as "no cache".
        try {
            String adListString = PrefsStore.getInstance().getString(adInfoKey);
            if (!TextUtils.isEmpty(adListString)) {
                Gson gson = new Gson();
                return gson.fromJson(adListString,
                        new TypeToken<List<LaunchImageEntity>>() {
                        }.getType());
            }
        } catch (Exception e) {
            // Any exception, such as malformed JSON in preferences, is logged and ends in the null
            // result below.
            AppLogger.error("HomeMoreCategoryCore", "getFavoriteCategorys exception : " + e);
        }
        return null;
    }

    /**
     * 请求服务器数据
     */

    public final void requestLaunchImage(Callback callback) {
        CommonParam param = new CommonParam();
        param.putParam("appId", "YOUR_APP_ID");
        // The request runs on an IO thread and the subscriber methods on the main thread, so the
        // Callback methods are invoked on the main thread.
        HttpManager.instance().getApi(NowBookApi.class)
                .getLaunchImage(ApiUrls.launchImageUrl + param.getStrParamWithGeneralFormatNormal())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpResult() {
                    public void handleResponse(LaunchImageEntityRes response) {
                        // A missing response or missing data list counts as empty; a present but
                        // empty list still goes through handleList and ends in onReady.
                        if (response != null && response.data != null) {
                            handleList(LaunchImageManager.this, response.data, callback);
                        } else {
                            callback.onEmpty();
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        // A failed request is reported to the caller the same way as an empty
                        // response.
                        super.onError(error);
                        callback.onEmpty();
                    }

                    @Override
                    public void onResponse(Object response) {
                        // Expects the response object to be a LaunchImageEntityRes; handleResponse
                        // then does the null checks.
                        handleResponse((LaunchImageEntityRes) response);
                    }
                });
    }


    public LaunchImageEntity pickRandomLaunchImage() {
        // Reads the stored copy, not the network, so the result reflects the last list passed to
        // saveCache.
        List<LaunchImageEntity> list = getCachedList();
        List<LaunchImageEntity> adInfoActives = new ArrayList<>();

        if (list != null && list.size() > 0) {
            for (LaunchImageEntity entry : list) {
                if (isActive(entry)) {
                    adInfoActives.add(entry);
                }
            }
        }
        if (adInfoActives.size() > 0) {
            // Uniform choice among active entries: with three active entries nextInt(3) returns 0,
            // 1 or 2, each equally likely.
            int randomNum = new Random().nextInt(adInfoActives.size());
            return adInfoActives.get(randomNum);
        }
        // Null when no list is stored or no stored entry is active right now.
        return null;
    }

    public boolean isActive(LaunchImageEntity entry) {
        // Entries missing either time are inactive without any parsing.
        if (entry == null || EmptyUtil.isEmpty(entry.getEndTime()) || EmptyUtil.isEmpty(entry.getBeginTime())) {
            return false;
        }
        boolean result = true;
        Date endDate = parseDate(entry.getEndTime());
        Date beginDate = parseDate(entry.getBeginTime());
        // an unparsable date counts as inactive
        if (endDate == null || beginDate == null) {
            return false;
        }
        Date nowDate = new Date();
        // Active means begin < now <= end. Example: begin one hour ago and end one hour ahead
        // gives true; begin exactly equal to now gives false because of >=; end exactly equal to
        // now still gives true because the end test is a strict <.
        if (endDate.getTime() < nowDate.getTime() || beginDate.getTime() >= nowDate.getTime()) {
            result = false;
        }
        return result;
    }

    public void loadLaunchImage(Callback cb) {
        requestLaunchImage(cb);
    }

    /**
     * Loads the URL as a bitmap through Glide and hands it to listener once ready. An empty url
     * does nothing, and listener is not called if loading fails, since only onResourceReady is
     * overridden.
     */
    public void preloadImage(Context context, String url, final ResponseListener listener) {
        if (EmptyUtil.isEmpty(url))
            return;
        Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                if (null != listener) {
                    listener.onResponse(resource);
                }
            }
        });
    }

    /**
     * Replaces the whole stored list with the JSON of list; getCachedList parses it back.
     */
    public void saveCache(List<LaunchImageEntity> list) {
        PrefsStore.getInstance().putString(adInfoKey, JsonParser.toJson(list));
    }

    // 处理广告列表，发出回调，保存缓存，预加载
    public final void processList(List<LaunchImageEntity> list, Callback cb) {
        // The cache is written before onReady fires, so anything read from it inside the callback
        // already reflects this list.
        saveCache(list);
        // In this class onReady is only ever called with null; the entry to show is not passed
        // through here.
        cb.onReady(null);
        if (list == null || list.size() <= 0) {
            return;
        }
        // Only the first active entry is considered: the loop breaks after it whether or not it
        // has an image. Example: [inactive, active without image, active with image] preloads
        // nothing.
        for (LaunchImageEntity info : list
        ) {
            if (!isActive(info)) {
                continue;
            }
            if (!EmptyUtil.isEmpty(info.getImage())) {
                preloadImage(BasicConfig2.getInstance().getContext(), info.getImage(), new ResponseListener() {
                    @Override
                    public void onResponse(Object data) {

                    }
                });
            }
            break;
        }
    }

    /**
     * Static route from the response subscriber into processList on the given instance.
     */
    public static void handleList(LaunchImageManager launchImageManager, List<LaunchImageEntity> list, Callback cb) {
        launchImageManager.processList(list, cb);
    }

    /**
     * Parses the "yyyy-MM-dd HH:mm:ss" pattern in the default locale and returns null on
     * ParseException. A new formatter is built on each call, so no SimpleDateFormat instance is
     * shared between threads; isActive rules out empty strings before calling.
     */
    public Date parseDate(String dateInString) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = null;
        try {
            date = formatter.parse(dateInString);
        } catch (ParseException e) {
            AppLogger.error("AdController", "string2Date  ParseException");
        }
        return date;
    }

    public static abstract class InstanceHolder {
        public static LaunchImageManager INSTANCE = new LaunchImageManager();
    }


    /**
     * onReady follows a processed list; onEmpty follows a response without data or a failed
     * request.
     */
    public interface Callback {
        void onReady(LaunchImageEntity info);

        void onEmpty();
    }
}
