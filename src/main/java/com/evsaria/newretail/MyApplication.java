/*
 * Sets up process-wide state when the app starts and keeps track of its activities. onCreate runs
 * the setup in a fixed order: context and MMKV, activity tracking, storage directories in
 * BasicConfig2, crash logging, the image loader, login and device info. ActivityTracker records
 * activities as they are created, started, stopped and destroyed, and binds MyMusicService when
 * the first activity appears. musicServiceConnection then hands the service to BasicConfig2.
 * CrashHandler writes each uncaught exception's stack trace to the file log, then passes it to the
 * handler that was the default when this class was loaded.
 */
package com.evsaria.newretail;

import app.config.BasicConfig2;

import app.util2.ApiUrls;
import app.util2.AppPreferences;
import app.util2.EmptyUtil;
import app.util2.FileLogger;
import app.util2.StoragePaths;

import org.matomo.sdk.Matomo;
import org.matomo.sdk.Tracker;
import org.matomo.sdk.TrackerBuilder;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.evsaria.newretail.manager.LoginManager2;
import com.evsaria.supercard.sdk.SupercardSDK;
import com.tencent.mmkv.MMKV;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedList;
import java.util.List;

public class MyApplication extends MultiDexApplication {
    public Tracker tracker;
    /**
     * Created during class initialisation, before installCrashHandler runs, so its constructor
     * captures the earlier default handler rather than itself; capturing itself would make
     * uncaughtException call itself forever.
     */
    public static CrashHandler crashHandler = new CrashHandler();
    /**
     * Static so finishAllActivities can reach it without the Application instance; it stays null
     * until onCreate runs.
     */
    public static ActivityTracker activityTracker;

    @Override
    public void attachBaseContext(Context base) {
        // Loads the secondary dex files before super runs, so classes packed into them can be
        // resolved for the rest of startup.
        MultiDex.install(base);
        super.attachBaseContext(base);
    }

    /**
     * Does nothing if called before onCreate has created the tracker.
     */
    public static void finishAllActivities() {
        if (activityTracker != null) {
            activityTracker.finishAllActivities();
        }
    }


    /**
     * Lazy creation under the instance lock: the first caller builds the Matomo tracker, and later
     * callers on any thread get the same instance held in tracker.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = TrackerBuilder.createDefault(ApiUrls.onBase("https://api.shop.example/matomo/matomo.php"), 1).build(Matomo.getInstance(this));
        }
        return tracker;
    }

    public static void installCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    /**
     * Points BasicConfig2 at the StoragePaths directories and gives the Supercard SDK its image
     * directory plus the FileProvider authority to use; onCreate calls it after setContext and
     * before initialized is set to true.
     */
    public final void initPreferences() {
        BasicConfig2.getInstance().setCacheDir("supnr");
        BasicConfig2.getInstance().setCacheDir("supnr_plugin");
        BasicConfig2.getInstance().setLogDir(StoragePaths.logsDir);
        BasicConfig2.getInstance().setConfigDir(StoragePaths.configDir);
        BasicConfig2.getInstance().setWebDir(StoragePaths.audioDir);
        BasicConfig2.getInstance().setPatchDir(StoragePaths.videoDir);
        BasicConfig2.getInstance().setResourceDir(StoragePaths.imageDir);
        BasicConfig2.getInstance().setDownloadDir(StoragePaths.downloadDir);
        BasicConfig2.getInstance().setMonitorDir(StoragePaths.pluginDir);
        BasicConfig2.getInstance().setExportDir(StoragePaths.pluginHtmlDir);
        BasicConfig2.getInstance().setUnzipTempDir(StoragePaths.pluginTempDir);
        BasicConfig2.getInstance().setRootDir(StoragePaths.epubDir);
        BasicConfig2.getInstance().setRuntimeLogDir(StoragePaths.pluginPatchDir);
        SupercardSDK.setFileDir(getApplicationContext(), StoragePaths.imageDir, "com.evsaria.newretail.fileProvider");
    }

    public final void initImageLoader() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new BaseImageDownloader(this) {
                    public AppPreferences appPreferences = AppPreferences.getInstance(MyApplication.this);
                })
                .build();
        // ImageLoader is a process-wide singleton that must be initialised before any image is
        // displayed, which onCreate does once.
        ImageLoader.getInstance().init(config);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before any other setup step, so every later step in this method finds the context
        // already set.
        BasicConfig2.getInstance().setContext(getApplicationContext());
        // MMKV must be initialised before any MMKV instance is opened, hence its place at the top
        // of startup.
        MMKV.initialize(this);
        activityTracker = new ActivityTracker();
        // Registered in Application.onCreate, before any activity exists, so the tracker sees the
        // first activity and can bind the music service from it.
        registerActivityLifecycleCallbacks(activityTracker);
        initPreferences();
        // Set only after every directory above has been configured.
        BasicConfig2.getInstance().initialized = true;
        installCrashHandler();
        initImageLoader();
        LoginManager2.init(this);
        BasicConfig2.getInstance().collectDeviceInfo();
    }

    public ServiceConnection musicServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Runs only when the service's process is lost unexpectedly, not on a normal unbind;
            // it clears both this field and the copy in BasicConfig2.
            musicService = null;
            BasicConfig2.getInstance().setMusicService(musicService);

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Matches only the service's own binder class, which a same-process bind returns; any
            // other binder leaves musicService unchanged.
            if (service instanceof MyMusicService.MusicBinder) {
                MyMusicService.MusicBinder binder = (MyMusicService.MusicBinder) service;
                musicService = binder.getService();
                BasicConfig2.getInstance().setMusicService(musicService);
                FileLogger.info("musicService", musicService + "");
            }
        }
    };
    public MyMusicService musicService;

    public static class ActivityTracker implements ActivityLifecycleCallbacks {
        /**
         * Activities between onActivityStarted and onActivityStopped, in start order, so the last
         * entry is the most recently started one still visible.
         */
        public List<Activity> startedActivities = new LinkedList<Activity>();
        /**
         * Activities between onActivityCreated and onActivityDestroyed, in creation order, so
         * index 0 is the oldest.
         */
        public List<Activity> createdActivities = new LinkedList<Activity>();
        /**
         * Static, so getCurrentActivity works without a tracker reference; it is set on every
         * start and replaced on destroy, but never cleared on stop.
         */
        public static Activity currentActivity;
        public static Activity lastStopActivity;

        public ActivityTracker() {
        }

        public static Activity getCurrentActivity() {
            return currentActivity;
        }

        public static Activity getLastStopActivity() {
            return lastStopActivity;
        }

        /**
         * The most recently started activity.
         */
        public Activity getTopActivity() {
            return currentActivity;
        }

        public Activity getFirstStartedActivity() {
            if (!EmptyUtil.isEmpty(startedActivities)) {
                // Oldest entry still between start and stop, or null when none is.
                return startedActivities.get(0);
            }
            return null;
        }

        public Activity getLastCreatedActivity() {
            if (!EmptyUtil.isEmpty(createdActivities)) {
                // Newest activity not yet destroyed, or null when every created one is gone.
                return createdActivities.get(createdActivities.size() - 1);
            }
            return null;
        }

        public void finishAllActivities() {
            if (!EmptyUtil.isEmpty(createdActivities)) {
                for (Activity activity : createdActivities) {
                    // finish() only asks the system to destroy the activity; onActivityDestroyed
                    // runs later, and its remove then finds nothing in the cleared list.
                    activity.finish();
                }
                createdActivities.clear();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Appended in creation order; with the size check below, binding happens whenever the
            // list goes from empty to one entry, e.g. at launch and again after
            // finishAllActivities has cleared it.
            createdActivities.add(activity);
            // The music service (a foreground service) is bound when the app opens its first
            // screen, so that BasicConfig2.getMusicService() is set.
            if (createdActivities.size() == 1 && activity.getApplication() instanceof MyApplication) {
                MyApplication app = (MyApplication) activity.getApplication();
                app.bindService(new Intent(app, MyMusicService.class), app.musicServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities.add(activity);
            notifyActivityChanged(1, activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // currentActivity keeps pointing at this stopped activity until another starts or this
            // one is destroyed.
            startedActivities.remove(activity);
            notifyActivityChanged(2, activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            createdActivities.remove(activity);
            if (currentActivity == activity) {
                // Falls back to the most recently started activity still visible: if A then B were
                // started and B is destroyed while A is still started, A becomes current; with
                // none started it is null.
                currentActivity = startedActivities.isEmpty() ? null : startedActivities.get(startedActivities.size() - 1);
            }
            // Logs each surviving activity, then the first-started and last-created ones after the
            // removal.
            for (Activity created : createdActivities) {
                FileLogger.info("MyApplication", "onActivityChanged is activity222 : " + created);
            }
            FileLogger.info("MyApplication", "onActivityChanged is activity333 : " + getFirstStartedActivity());
            FileLogger.info("MyApplication", "onActivityChanged is activity444 : " + getLastCreatedActivity());
        }

        public final void notifyActivityChanged(int type, Activity activity) {
            // Type 1 comes from onActivityStarted and sets the current activity; any other value,
            // such as 2 from onActivityStopped, records the last stopped one.
            if (type == 1) {
                currentActivity = activity;
            } else {
                lastStopActivity = activity;
            }

        }

    }

    public static class CrashHandler implements Thread.UncaughtExceptionHandler {

        public Thread.UncaughtExceptionHandler defaultHandler;

        public CrashHandler() {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            StringWriter stringWriter = new StringWriter();
            PrintWriter writer = new PrintWriter(stringWriter);
            // Renders the full stack trace, causes included, into one string so it is written as a
            // single log entry.
            ex.printStackTrace(writer);
            String errorMsg = stringWriter.toString();
            writer.close();
            FileLogger.error("error", errorMsg + "");
            // Passes the exception on, so the earlier handler's crash behaviour still happens
            // after logging.
            defaultHandler.uncaughtException(thread, ex);
        }

    }
}
