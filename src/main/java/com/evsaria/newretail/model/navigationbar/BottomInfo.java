/*
 * Loads the bottom tab configuration bundled in the app assets and rewrites each tab link to point
 * into that bundle. fetchData first sets the DataManager token to the asset base URL, then reads
 * the asset text of local_bundle/config.json and parses it into a BottomInfo. For every tab whose
 * link splits into a page and a fragment, it prefixes the page with local_bundle, clears
 * isLocalIcon, and starts loading both icons through ImageManager. When reading or parsing throws,
 * the exception is logged and null is returned.
 */
package com.evsaria.newretail.model.navigationbar;

import app.config.BasicConfig2;

import app.util2.AppLogger;
import app.util2.FileUtil;
import app.util2.JsonParser;

import android.content.Context;

import com.evsaria.newretail.listener.ResponseListener;
import com.evsaria.newretail.manager.DataManager;
import com.evsaria.newretail.net.ImageManager;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * 底部模版信息实体
 */
public class BottomInfo implements Serializable {

    public int htmlVersion;
    public List<MenuInfo> tabs;
    public List<String> preCaches;
    private static final String TAG = "BottomInfo";

    public static BottomInfo fetchData(Context context) {
        DataManager.getInstance().setToken("file:///android_asset");
        BottomInfo mBean = null;
        String localPath = "local_bundle";
        AppLogger.debug(TAG, "setMainTabData localPath = " + localPath);
        String config = localPath + File.separator + "config.json";
        try {

            String configStr = FileUtil.readAssetText(context, config);
            AppLogger.debug(TAG, "setMainTabData config = " + configStr);
            mBean = JsonParser.fromJson(configStr, BottomInfo.class);
            // When tabs is absent or empty, no rewriting takes place and the parsed object is
            // returned unchanged.
            if (mBean != null && mBean.tabs != null && mBean.tabs.size() > 0) {
                List<MenuInfo> tabs = mBean.tabs;
                for (MenuInfo menuInfo : tabs) {
                    AppLogger.debug(TAG, "setMainTabData before menuInfo.link = " + menuInfo.link);
                    // Swaps the first '#' for a marker and splits on it, so "index.html#/home"
                    // becomes ["index.html", "/home"]. A link with no '#', or one ending in '#'
                    // (split drops the trailing empty piece), gives length 1 and is left as is. A
                    // null link throws here, which ends the loop.
                    String[] array = menuInfo.link.replaceFirst("#", ",,,,").split(",,,,");
                    if (array.length == 2) {
                        File file = new File(localPath, array[0]);
                        // On Android, new File("local_bundle", "index.html") gives
                        // "local_bundle/index.html", so the link becomes
                        // "local_bundle/index.html#/home".
                        menuInfo.link = file.getPath() + "#" + array[1];
                        AppLogger.debug(TAG, "setMainTabData after menuInfo.link = " + menuInfo.link);
                        menuInfo.isLocalIcon = false;
                        // Both icon loads only log their response; their results are not stored on
                        // the tab.
                        ImageManager.instance().loadImage(
                                BasicConfig2.getInstance().getContext(),
                                menuInfo.iconSelected,
                                new ResponseListener() {
                                    @Override
                                    public void onResponse(Object response) {
                                        AppLogger.debug(TAG, "setMainTabData loadImage response = " + response);
                                    }
                                }
                        );
                        ImageManager.instance().loadImage(
                                BasicConfig2.getInstance().getContext(),
                                menuInfo.iconNormal,
                                new ResponseListener() {
                                    @Override
                                    public void onResponse(Object response) {
                                        AppLogger.debug(TAG, "setMainTabData loadImage response = " + response);
                                    }
                                }
                        );
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.debug(TAG, "fetchData e = " + e);
        }
        // mBean is assigned before the loop, so an exception inside the loop still returns the
        // parsed object, with the tabs rewritten up to that point.
        return mBean;
    }

    @Override
    public String toString() {
        return "BottomInfo{" +
                "tabs=" + tabs +
                '}';
    }
}
