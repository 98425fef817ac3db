/*
 * Robolectric tests that run the app from a fresh install through splash, guide and main screen.
 * They check the tabs against the bundled config, deep links, notifications, tab switching, the
 * notification prompt, back-to-exit, logging and crash hand-off, and the restart after an assets
 * copy. The static helpers at the end follow a user's course: splash() starts SplashActivity and
 * grants its permissions, startToMain() waits for the guide and taps it, and next() waits for the
 * next in-app activity and launches it. Server and activity state come from the inherited AppTest
 * helpers, and the server is shared across tests.
 */
package com.evsaria.newretail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import app.config.BasicConfig2;
import app.util2.FileUtil;

import com.evsaria.newretail.Activity.MainActivity;
import com.evsaria.newretail.Activity.SplashActivity;
import com.evsaria.newretail.Activity.WebActivity;
import com.evsaria.newretail.fragment.BaseWebFragment;
import com.evsaria.newretail.js.JavaScriptInterface;
import com.evsaria.newretail.webapp.H5ManagerV3;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The app's start, the main tab screen, logs and crashes, and the restart. */
public class StartTest extends AppTest {

    /**
     * A fresh folder for each test, used as the target of the assets copy and as a replacement
     * server root.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** Each test is a fresh install (Robolectric clears files and preferences); a new process clears this static too. */
    @Before
    public void newProcess() {
        SplashActivity.bSplashLoaded = false;
    }

    @Test
    public void firstRunShowsTheGuideThenTheMainScreenWithTheBundlesTabs() throws Exception {
        SplashActivity splash = splash(launcherIntent());
        // The guide counts as shown once its pager is visible and has at least one page (see
        // guideShown).
        idleUntil(() -> guideShown(splash), 30000);
        assertNull("the guide waits for a tap", nextScreenIntent());

        // tapGuide clicks the last child of the first guide page; only after this does the app
        // start MainActivity.
        tapGuide(splash);
        MainActivity main = next();

        List<String> labels = new ArrayList<>();
        // Each tab's label is read from its item_tab_text child. The list order is the tab order,
        // which must equal the order of config.json's tabs array.
        for (int i = 0; i < main.tabLayout.getChildCount(); i++) {
            labels.add(((TextView) main.tabLayout.getChildAt(i).findViewById(R.id.item_tab_text)).getText().toString());
        }
        List<String> names = new ArrayList<>();
        for (JsonElement tab : bundleConfig().getAsJsonArray("tabs")) {
            names.add(tab.getAsJsonObject().get("name").getAsString());
        }
        assertEquals(names, labels);
        BaseWebFragment home = current(main);
        assertEquals("home", home.getTag());
        // the installed copy of the shipped bundle, whole, matches the server's file list
        assertEquals("file://" + H5ManagerV3.htmlDir.getAbsolutePath() + "/home.html#/home", home.webView.getUrl());
        // The page's "native" JavaScript name must be bound to the app's JavaScriptInterface, not
        // to some other object.
        assertTrue(bridge(home.webView, "native") instanceof JavaScriptInterface);
    }

    @Test
    public void aLaterRunSkipsTheGuideAndShowsTheLaunchAd() throws Exception {
        startToMain(launcherIntent());
        SplashActivity.bSplashLoaded = false; // the next run is a new process

        SplashActivity splash = splash(launcherIntent());
        // isShowAd turning true shows that the second launch went to the ad instead of the guide.
        idleUntil(() -> splash.isShowAd, 30000);
        assertFalse(guideShown(splash));
        // The message lists every request seen, so a failure shows what was asked for instead.
        assertTrue(server.requests.toString(), server.requests.contains("GET /app/launchImage?appId=YOUR_APP_ID"));
        assertNull("the ad waits", nextScreenIntent());

        // Skipping is what moves the app on; the assertNull above showed the ad does not leave by
        // itself.
        splash.adView.skipButton.performClick();
        assertTrue(next() instanceof MainActivity);
    }

    @Test
    public void aDeepLinkReachesTheUniversalLinkPage() throws Exception {
        // resolved() sets the package and the class that the manifest maps this VIEW link to, as
        // the system would. Without a component, nextScreenIntent would take the start as another
        // app's.
        Intent link = resolved(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/goods/42")));

        // The link still goes through splash and guide; the app then starts WebActivity from it.
        startToMain(link);
        WebActivity web = next();
        idleUntil(() -> web.webView.getUrl() != null, 10000);
        String url = web.webView.getUrl();
        assertTrue(url, url.startsWith("file://") && url.endsWith("index/index.html#/app/universalLinkHandler"));
        assertTrue(url, new File(Uri.parse(url).getPath()).isFile()); // from the installed bundle
        // The page's user data is the JSON given to the link handler page, and it must carry the
        // original link as frUrl.
        String params = page(web.webView).getUserData();
        assertTrue(params, params.contains("\"frUrl\":\"https://www.app.example/goods/42\""));
    }

    @Test
    public void aNotificationReachesThePageItNames() throws Exception {
        // Type 0 with a url relative to the bundle; the page opened must end with that url.
        Intent notification = resolved(new Intent("com.evsaria.newretail_notification"))
                .putExtra("type", "0")
                .putExtra("urlWithParams", "{\"url\":\"goods.html#/goods/42\"}");

        startToMain(notification);
        WebActivity web = next();
        idleUntil(() -> web.webView.getUrl() != null, 10000);
        assertTrue(web.webView.getUrl(), web.webView.getUrl().endsWith("goods.html#/goods/42"));
    }

    @Test
    public void aTabTapSwitchesTabAndTellsTheTabShown() throws Exception {
        MainActivity main = startToMain(launcherIntent());
        BaseWebFragment home = current(main);

        // Child 1 is the second tab, which the bundled config calls category.
        main.tabLayout.getChildAt(1).performClick();
        idleUntil(() -> current(main) != home, 10000);
        BaseWebFragment category = current(main);
        assertEquals("category", category.getTag());
        assertTrue(home.isHidden());
        assertTrue(category.webView.getUrl(), category.webView.getUrl().endsWith("category.html#/category"));

        main.tabLayout.getChildAt(0).performClick();
        // Returning to home must call onTabChangeCallBack on home's page only. The hidden category
        // page must get no such call, as the last assertion checks.
        idleUntil(() -> PageCalls.of(home.webView).contains("javascript:onTabChangeCallBack(\"home\")"), 10000);
        assertSame(home, current(main));
        assertTrue(category.isHidden());
        assertFalse(PageCalls.of(category.webView).toString(), PageCalls.of(category.webView).toString().contains("onTabChangeCallBack"));
    }

    @Test
    public void theMainScreenAsksOnceToTurnOnNotificationsWhenTheyAreOff() throws Exception {
        // The post-notification app op is set to ignored for this app's uid, so the app finds
        // notifications turned off.
        shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE)).setMode(
                11 /* AppOpsManager.OP_POST_NOTIFICATION */, app().getApplicationInfo().uid, app().getPackageName(), AppOpsManager.MODE_IGNORED);

        startToMain(launcherIntent());
        // The latest dialog is the prompt that MainActivity opened on start.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("檢測到您沒有打開通知權限，是否去打開",
                ((TextView) prompt.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        prompt.dismiss();

        // A second MainActivity in the same test must not prompt again, so the latest dialog stays
        // the one already dismissed.
        launch(new Intent(app(), MainActivity.class));
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backTwiceLeaves() throws Exception {
        MainActivity main = startToMain(launcherIntent());

        // The first back only shows the toast and keeps the activity; the second, sent right
        // after, finishes it.
        pressBack(main);
        assertFalse(main.isFinishing());
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        pressBack(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void theLogFileHoldsTheStartAndACrashWhichIsHandedOn() throws Exception {
        // External storage is reported as mounted so that files can be written there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        startToMain(launcherIntent());
        File log = new File(BasicConfig2.getInstance().getLogDir(), "supnr.txt");
        // (?s) lets .* cross line breaks, so the HttpLog line with status 200 for
        // latestHtmlVersion may sit anywhere in the file.
        assertTrue(read(log).matches("(?s).*HttpLog----<-- 200 \\S*/app/h5/latestHtmlVersion\\?.*"));

        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        assertSame(MyApplication.crashHandler, installed);
        // the platform's handler the app found (the JVM has none of its own)
        List<Throwable> handedOn = new ArrayList<>();
        // The app's saved previous handler is swapped for a recorder and restored in finally, so a
        // failing call cannot leave the recorder in place for later tests.
        Thread.UncaughtExceptionHandler previous = MyApplication.crashHandler.defaultHandler;
        MyApplication.crashHandler.defaultHandler = (thread, e) -> handedOn.add(e);
        Throwable crash = new IllegalStateException("test crash");
        try {
            installed.uncaughtException(Thread.currentThread(), crash);
        } finally {
            MyApplication.crashHandler.defaultHandler = previous;
        }
        // The crash must be written to the same log, then passed on exactly once as the same
        // Throwable object.
        assertTrue(read(log).contains("error----java.lang.IllegalStateException: test crash"));
        assertEquals(1, handedOn.size());
        assertSame(crash, handedOn.get(0));
    }

    @Test
    public void theAssetsCopyRelaunchesTheApp() throws Exception {
        MainActivity main = startToMain(launcherIntent());
        File target = temp.newFolder("copy");

        // Copies the local_bundle assets into the temp folder, after which the app shows a dialog.
        FileUtil.copyAssetsAndRestart(main, "local_bundle", target.getPath(), true);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
        assertTrue(new File(target, "icons/tab_normal.png").isFile());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming the dialog finishes the main screen and leaves RestartService to be started.
        dialog.findViewById(R.id.tv_update_yes).performClick();
        assertTrue(main.isFinishing());

        // The service is built with the intent the app used to start it and given start id 1, as
        // the system would deliver it.
        Robolectric.buildService(RestartService.class, ServerJobsTest.awaitService(RestartService.class)).create().startCommand(0, 1);
        idleUntil(() -> nextScreenIntent() != null, 10000);
        Intent relaunch = nextScreenIntent();
        // The relaunch must be a launcher start of SplashActivity, so the app begins again from
        // its first screen.
        assertEquals(SplashActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue(relaunch.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void theRestartServiceRecreatedWithoutItsIntentLaunchesNothing() throws Exception {
        RestartService restart = Robolectric.buildService(RestartService.class).create().get();
        restart.onStartCommand(null, 0, 2); // as the system restarts a sticky service after the process was killed
        // Two seconds of looper time let any delayed launch happen before the check that none did.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(nextScreenIntent());
    }

    /** A bundle whose files differ from the server's list is dropped: the tabs come from the H5 host, and the version told to pages is the bundled one. */
    @Test
    public void aBundleUnlikeTheServersGoesOnlineAndStillTellsTheBundledVersion() throws Exception {
        // The server's root is swapped for a copy with the same htmlVersion but a different
        // config.json. The original root is restored in finally because the server is shared by
        // all tests.
        File original = server.root;
        File root = temp.newFolder("standin");
        StandInServer.copyAppBundle(root, bundleConfig().get("htmlVersion").getAsInt()); // same version, other config.json bytes
        server.root = root;
        try {
            BaseWebFragment home = current(startToMain(launcherIntent()));
            assertEquals(server.baseUrl() + "h5app/home.html#/home", home.webView.getUrl());
            String version = "\"htmlVersion\":" + bundleConfig().get("htmlVersion");
            // Device info given to pages must still report the bundled htmlVersion, even though
            // the pages now come from the server.
            idleUntil(() -> BasicConfig2.getInstance().deviceInfoStr != null
                    && BasicConfig2.getInstance().deviceInfoStr.contains(version), 10000);
        } finally {
            server.root = original;
        }
    }

    // ---------------------------------------------------------------- the app's course

    static Intent launcherIntent() {
        // Null if the manifest has no launcher activity.
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    /** The intent as the system delivers it: resolved to the activity the manifest names for it. */
    static Intent resolved(Intent intent) {
        // The package is set first so resolveActivity looks only at this app's activities.
        // MATCH_DEFAULT_ONLY limits the match to activities with the DEFAULT category, as
        // startActivity does.
        intent.setPackage(app().getPackageName());
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        assertNotNull("no activity takes " + intent, info);
        return intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    /** Starts SplashActivity, its permission request answered by a user who allows it. */
    static SplashActivity splash(Intent intent) throws Exception {
        SplashActivity splash = (SplashActivity) launch(intent).get();
        // Only the last permission request is answered. A splash that asks for nothing leaves
        // request null, and nothing is granted.
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        if (request != null) {
            shadowOf(app()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        return splash;
    }

    /** The first run: splash, the guide tapped, then the main screen. */
    static MainActivity startToMain(Intent intent) throws Exception {
        SplashActivity splash = splash(intent);
        idleUntil(() -> guideShown(splash), 30000);
        tapGuide(splash);
        return next();
    }

    static boolean guideShown(SplashActivity splash) {
        // A visible pager without children does not yet count as shown.
        return splash.viewPager.getVisibility() == View.VISIBLE && splash.viewPager.getChildCount() > 0;
    }

    static void tapGuide(SplashActivity splash) {
        ViewGroup page = (ViewGroup) splash.viewPager.getChildAt(0);
        // The last child of the first page is taken as the control that leaves the guide.
        page.getChildAt(page.getChildCount() - 1).performClick();
    }

    /** The next screen the app started, started in turn. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next() throws Exception {
        // Waits up to 30 s for the app to start one of its own screens, then launches it. The cast
        // to T is unchecked, so a wrong expected type fails only where the result is used.
        idleUntil(() -> nextScreenIntent() != null, 30000);
        return (T) launchNext().get();
    }

    /** The next activity of this app the app started, or null; starts of other apps' screens (the permission dialog) are passed over. */
    static Intent nextScreenIntent() {
        Intent next;
        // Intents for other apps (no component) are consumed so they stop hiding the next one. An
        // in-app intent is only peeked, which leaves it for launchNext.
        while ((next = shadowOf(app()).peekNextStartedActivity()) != null && next.getComponent() == null) {
            shadowOf(app()).getNextStartedActivity();
        }
        return next;
    }

    static void pressBack(Activity activity) {
        long now = SystemClock.uptimeMillis();
        // Both down and up are sent, as a real key press delivers both.
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
    }

    static JsonObject bundleConfig() throws Exception {
        // Reads config.json of the bundle the server ships, which the tests use as the source of
        // the expected tabs and htmlVersion.
        return JsonParser.parseString(read(new File(StandInServer.APP_BUNDLE, "config.json"))).getAsJsonObject();
    }

    static String read(File file) throws Exception {
        // Decoded as UTF-8 so Chinese text in logs and config is read intact.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
