/*
 * Keeps app-wide page, player and user state in one lazily created singleton, so screens and
 * script bridges read and write the same values. Most values are public fields behind plain
 * getters and setters. The token and the saved player record are held in PrefsStore instead of in
 * fields. Only instance creation is synchronized; field reads and writes are not.
 */
package com.evsaria.newretail.manager;

import app.util2.AppLogger;
import app.util2.JsonParser;
import app.util2.PrefsStore;

import com.evsaria.newretail.model.SongInfo;
import com.evsaria.newretail.model.navigationbar.BottomInfo;

import java.util.List;

public class DataManager {
    /**
     * This field is public and assignable, so setting it directly skips the lazy creation in
     * getInstance.
     */
    public static DataManager instance;

    public int codeVersion;
    public String language;
    public List fileMd5List;
    public String pageTitle;
    public Object extraData;
    public Object userData;
    public boolean musicPlaying;
    public BottomInfo bottomInfo;
    public boolean fullscreen;
    public boolean menuShown;
    public boolean playerReady;
    public boolean paused;
    public boolean windowClosed = false;

    /**
     * Synchronized so that two threads calling it first at the same moment cannot create two
     * instances.
     */
    public static synchronized DataManager getInstance() {
        if (null == instance) {
            instance = new DataManager();
        }
        return instance;
    }

    /**
     * This setter logs each change; writing the public field directly skips the log.
     */
    public void setWindowClosed(boolean windowClosed) {
        AppLogger.debug("DataManager","closeWindow : " + windowClosed);
        this.windowClosed = windowClosed;
    }

    public void setExtraData(Object extra) {
        this.extraData = extra;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    /**
     * Reads the token from PrefsStore's base-path slot, the same slot setToken writes, so this
     * object keeps no copy of it.
     */
    public String getToken() {
        return PrefsStore.getInstance().getBasePath();
    }

    public BottomInfo getBottomInfo() {
        return bottomInfo;
    }

    public int getCodeVersion() {
        return codeVersion;
    }

    public String getLanguage() {
        return language;
    }

    public Object getUserData() {
        return userData;
    }

    public Object getExtraData() {
        return extraData;
    }

    /**
     * Rebuilds the saved player record from the JSON stored under "audioPlayrecord". A parse
     * exception is logged and gives null, so callers must handle null.
     */
    public SongInfo getRecordInfo() {
        SongInfo songInfo = null;
        try {
            songInfo = JsonParser.fromJson(PrefsStore.getInstance().getString("audioPlayrecord"), SongInfo.class);
        } catch (Exception ex) {
            AppLogger.debug("DataManager", "getRecordInfo Exception " + ex);
        }
        return songInfo;
    }

    public String getPageTitle() {
        return this.pageTitle;
    }

    public boolean isMusicPlaying() {
        return musicPlaying;
    }

    public boolean isWindowClosed() {
        return windowClosed;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public boolean isMenuShown() {
        return menuShown;
    }

    public boolean isPlayerReady() {
        return playerReady;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Stores the token through PrefsStore's base-path setter rather than in a field here.
     */
    public void setToken(String token) {
        PrefsStore.getInstance().setBasePath(token);
    }

    /**
     * Logs the incoming info before storing it; null is accepted and stored as it is.
     */
    public void setBottomInfo(BottomInfo info) {
        AppLogger.debug("DataManager", "setBottomInfo info>>> " + info);

        this.bottomInfo = info;
    }

    public void setMusicPlaying(boolean musicPlaying) {
        this.musicPlaying = musicPlaying;
    }

    public void setCodeVersion(int codeVersion) {
        this.codeVersion = codeVersion;
    }

    public void setFileMd5List(List fileMd5List) {
        this.fileMd5List = fileMd5List;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public void setMenuShown(boolean menuShown) {
        this.menuShown = menuShown;
    }

    public void setPlayerReady(boolean playerReady) {
        this.playerReady = playerReady;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

}
