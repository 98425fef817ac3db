/*
 * Runs the app's server-backed start-up jobs against a MockWebServer. Each test may replace the
 * server's file root or dispatcher, and both are restored after every test. A test resets the
 * statics the start reads, starts the launcher activity, then walks the recorded activity and
 * service starts with awaitActivity and awaitService. It creates the wanted services itself and
 * waits on files, preferences or what the server recorded. The forced-upgrade helpers chain:
 * startForcedUpgrade serves a newer bundle marked forceUpgrade=1, and forcedUpgrade waits for
 * MainActivity and returns the FileMd5Service start.
 */
package com.evsaria.newretail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.config.BasicConfig2;
import app.util2.PrefsStore;

import com.evsaria.newretail.Activity.MainActivity;
import com.evsaria.newretail.Activity.SplashActivity;
import com.evsaria.newretail.Activity.UpgradeActivity;
import com.evsaria.newretail.Activity.WebActivity;
import com.evsaria.newretail.js.JavaScriptInterface;
import com.evsaria.newretail.manager.DataManager;
import com.evsaria.newretail.manager.H5Manager;
import com.evsaria.newretail.webapp.H5ManagerV3;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.Supplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * The jobs that need the app's servers: the H5 bundle's life (newer bundle, offline,
 * integrity check, plugin install, forced upgrade), the launch ad, the push token, the start's
 * screen view and the preload cache, each from the app's own start against the stand-in server.
 * Robolectric records the services the app starts without running them; a test runs a started
 * service the way the system would, from the intent the app sent.
 */
public class ServerJobsTest extends AppTest {

    /**
     * The default files the server serves. Tests that need other content copy into a temporary
     * folder instead.
     */
    static final File DEFAULT_ROOT = new File("src/test/resources/standin");
    /**
     * Upper bound, in ms, for each wait on the app's background work.
     */
    static final long WAIT = 30_000;

    /**
     * Gives each test fresh roots, removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** htmlVersion of the bundle the app ships (assets/local_bundle). */
    int shipped;

    @Before
    public void setUp() throws Exception {
        // Statics outlive a test in the same JVM, so each test begins as a new process would.
        newProcess();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        server.root = DEFAULT_ROOT;
        // null asks for the app bundle's version; a name such as "shop" asks for that plugin's.
        shipped = server.htmlVersion(null);
    }

    @After
    public void restoreServer() {
        // Restores the default root and dispatcher so a test's replacements do not carry into the
        // next.
        server.root = DEFAULT_ROOT;
        server.server.setDispatcher(server);
    }

    // ------------------------------------------------------------------ H5 bundle life

    @Test
    public void newerBundleOnTheServerIsDownloadedCheckedUnzippedAndUsed() throws Exception {
        server.root = tmp.newFolder();
        // One version above the shipped one, so the start sees an update.
        StandInServer.copyAppBundle(server.root, shipped + 1);

        // The first start only records a DownloadService start; the test runs that service from
        // the recorded intent.
        startSplash();
        Intent download = awaitService(DownloadService.class);
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        File zipInfo = new File(H5ManagerV3.getDownloadDir(), "supnr_zipInfo.txt");
        // The info file is written once the download is done, so the wait is on its existence.
        idleUntil(zipInfo::exists, WAIT);

        // The next start checks the zip against the server's checksum, unzips it and runs from it.
        startSplash();
        // Both the local-html flag and DataManager's token equal to htmlDir's path must hold.
        idleUntil(() -> H5ManagerV3.isUseLocalHtml()
                && H5ManagerV3.htmlDir.getAbsolutePath().equals(DataManager.getInstance().getToken()), WAIT);
        assertEquals(shipped + 1, H5ManagerV3.readCurrentHtmlVersion());
        // The new version must reach both the unpacked files and the stored preference.
        assertEquals(shipped + 1, PrefsStore.getInstance().getCodeVersion());
    }

    @Test
    public void offlineTheAppRunsFromTheBundledAssets() throws Exception {
        server.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every connection drops at once, so every request the start makes fails.
                return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START);
            }
        });
        notFirstRun();
        startSplash();
        MainActivity main = (MainActivity) launch(awaitActivity(MainActivity.class)).get();

        assertTrue(H5ManagerV3.isUseLocalHtml());
        assertEquals(H5ManagerV3.htmlDir.getAbsolutePath(), DataManager.getInstance().getToken());
        assertEquals(shipped, H5ManagerV3.readCurrentHtmlVersion());
        String page = shadowOf(current(main).getWebView()).getLastLoadedUrl();
        assertTrue(page, page.startsWith("file://" + H5ManagerV3.htmlDir.getAbsolutePath()));
    }

    @Test
    public void upgradeActivityCompletesAForcedUpgrade() throws Exception {
        forcedUpgrade();
        File exportDir = BasicConfig2.getInstance().getExportDir();
        // The export directory holds the installed bundle, with version shipped + 1.
        assertEquals(shipped + 1, H5ManagerV3.readHtmlVersion(exportDir.getAbsolutePath()));
        assertEquals(shipped + 1, PrefsStore.getInstance().getCodeVersion());
        assertEquals(exportDir.getAbsolutePath(), DataManager.getInstance().getToken());
    }

    /** A forced upgrade whose download holds no files installs nothing: the user is told and the screen closes. */
    @Test
    public void aForcedUpgradeThatUnzipsNothingFailsAndKeepsTheVersion() throws Exception {
        server.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Download paths get a small text body that is not a zip, so unpacking finds no
                // files; all other paths keep the default answers.
                return request.getPath().startsWith("/download/") ? new MockResponse().setBody("busy") : server.dispatch(request);
            }
        });
        UpgradeActivity upgrade = startForcedUpgrade();
        // The upgrade fails: the toast text is compared exactly, and the stored version stays at
        // shipped.
        idleUntil(upgrade::isFinishing, WAIT);
        assertEquals("升級失敗，請稍後重試", ShadowToast.getTextOfLatestToast());
        assertEquals(shipped, PrefsStore.getInstance().getCodeVersion());
    }

    @Test
    public void aTamperedFileMakesTheIntegrityCheckAct() throws Exception {
        Intent md5Check = forcedUpgrade();
        launch(awaitActivity(MainActivity.class));
        File page = new File(BasicConfig2.getInstance().getExportDir(), "home.html");
        // Appending changes the installed file after the upgrade, so its checksum no longer
        // matches.
        Files.write(page.toPath(), "<p>changed</p>".getBytes(StandardCharsets.UTF_8),
                java.nio.file.StandardOpenOption.APPEND);

        // Created from the intent the upgrade recorded, with no startCommand.
        Robolectric.buildService(FileMd5Service.class, md5Check).create();
        // The check tells the user and schedules its clean-up and exit 3 s later; the test stops
        // here, before that exit (which would end the test JVM).
        idleUntil(() -> "資源文件被修改，將要退出程序，請重新啟動".equals(ShadowToast.getTextOfLatestToast()), WAIT);
        // By the time of the toast, the config's monitor directory exists.
        assertTrue(BasicConfig2.getInstance().getMonitorDir().exists());
    }

    @Test
    public void initPluginFromThePageInstallsThePlugin() throws Exception {
        MainActivity main = startToMain();
        server.root = DEFAULT_ROOT; // with the shop plugin's own bundle, plugins/shop
        // The bridge is the one the current tab's page calls, so this call is made as that page
        // would make it.
        JavaScriptInterface bridge = page(current(main).getWebView());
        bridge.openWebPage("{\"webAppId\":\"shop\",\"webAppFragment\":\"index.html\"}", 0);

        // Waiting for WebActivity's start means the plugin is in place by the asserts that follow.
        awaitActivity(WebActivity.class);
        File plugin = new File(H5Manager.getPluginDirPath("shop"));
        assertTrue(new File(plugin, "index.html").isFile());
        assertEquals(server.htmlVersion("shop"), H5Manager.getPluginHtmlVersion("shop"));
        // The stored marker must equal the md5 of the exact zip bytes the server serves for
        // "shop".
        assertEquals(StandInServer.md5(server.bundleZipBytes("shop")), H5Manager.readPluginChecksumMarker(plugin.getAbsolutePath()));
    }

    // ------------------------------------------------------------------ launch ad

    @Test
    public void launchAdIsFetchedCachedShownThenSkippedOrClicked() throws Exception {
        notFirstRun();
        SplashActivity splash = startSplash();
        // The ad shows on the default root; both the view's visibility and the flag must be set.
        idleUntil(() -> splash.adView.getVisibility() == View.VISIBLE && splash.isShowAd, WAIT);
        // The fetched ad info is cached in preferences, image path included.
        assertTrue(PrefsStore.getInstance().getString("key_adinfo").contains("launch/spring-sale.png"));

        splash.adView.skipButton.performClick();
        // Skipping passes no EXTRA_PARAM1 to MainActivity.
        assertEquals(null, awaitActivity(MainActivity.class).getStringExtra("EXTRA_PARAM1"));

        // A second start in a fresh process state shows the ad again.
        newProcess();
        SplashActivity again = startSplash();
        idleUntil(() -> again.adView.getVisibility() == View.VISIBLE && again.isShowAd, WAIT);
        again.adView.container.performClick();
        String params = awaitActivity(MainActivity.class).getStringExtra("EXTRA_PARAM1");
        // A tap on the ad passes its link, containing home.html#/sale, on to MainActivity.
        assertTrue(params, params.contains("home.html#/sale"));
    }

    // ------------------------------------------------------------------ push token, tracking, preload cache

    /** MainActivity's start sends the install's push token (FirebaseMessaging's, in stubs/) as openId. */
    @Test
    public void pushTokenReachesTheServer() throws Exception {
        startToMain();
        // getResult is read directly, with no wait on the task.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // pushTokens holds the form fields of each token request, as the server recorded them.
        idleUntil(() -> server.pushTokens.stream().anyMatch(t -> token.equals(t.get("openId"))), WAIT);
        Map<String, String> sent = server.pushTokens.stream().filter(t -> token.equals(t.get("openId"))).findFirst().get();
        assertEquals("supnr", sent.get("appId"));
        assertFalse(sent.get("deviceId").isEmpty());
    }

    @Test
    public void theStartsScreenViewReachesTheTrackingServer() throws Exception {
        startToMain();
        // trackingHits holds each hit's fields; the start's screen view is the one whose url ends
        // in /app_startup.
        idleUntil(() -> server.trackingHits.stream().anyMatch(h -> h.get("url").endsWith("/app_startup")), WAIT);
        Map<String, String> hit = server.trackingHits.stream().filter(h -> h.get("url").endsWith("/app_startup")).findFirst().get();
        assertEquals("1", hit.get("idsite"));
        assertEquals("啟動App", hit.get("action_name"));
    }

    @Test
    public void aPreloadedPageIsHandedBackFromSqlite() throws Exception {
        startToMain();
        // Created from the start the app recorded, after which the instance is read back through
        // BasicConfig2.
        Robolectric.buildService(PreloadService.class, awaitService(PreloadService.class)).create();
        PreloadService preload = BasicConfig2.getInstance().getPreloadService();
        String url = server.baseUrl() + "h5app/home.html";

        preload.preload(url);
        // A URL stays in pending while its load is in flight, and leaves it when the load ends,
        // whether it succeeds or, as below, fails.
        idleUntil(() -> !preload.pending.contains(url), WAIT);
        String expected = new String(Files.readAllBytes(new File(StandInServer.APP_BUNDLE, "home.html").toPath()), StandardCharsets.UTF_8);
        // The stored body is handed out once; a second take gives null.
        assertEquals(expected, preload.takePreloaded(url));
        assertEquals(null, preload.takePreloaded(url));
    }

    @Test
    public void aPreloadCutOffByTheNetworkIsNoLongerPending() throws Exception {
        startToMain();
        Robolectric.buildService(PreloadService.class, awaitService(PreloadService.class)).create();
        PreloadService preload = BasicConfig2.getInstance().getPreloadService();
        String url = server.baseUrl() + "h5app/home.html";
        // Replaced only after the start, so the preload's own request is the one cut off, after
        // being received.
        server.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
            }
        });

        preload.preload(url);
        idleUntil(() -> !preload.pending.contains(url), 10000);
        // A cut-off load stores nothing.
        assertEquals(null, preload.takePreloaded(url));
    }

    // ------------------------------------------------------------------ the app's start

    /** The statics the start reads, as a new process of the app begins with them. */
    static void newProcess() {
        H5ManagerV3.latestVersionInfo = null;
        H5ManagerV3.useLocalHtml = false;
        SplashActivity.splashReady = false;
        SplashActivity.bSplashLoaded = false;
    }

    /** As after an earlier run: the first-run guide is not shown again. */
    void notFirstRun() throws Exception {
        PrefsStore.getInstance().putBoolean("KEY_FIRSRT_START", false);
        // Stores the installed versionCode, so the start treats this as a run of the same version.
        PrefsStore.getInstance().putInt("KEY_VERSION_CODE",
                app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionCode);
    }

    /** The launcher activity, as the home screen starts it. */
    SplashActivity startSplash() throws Exception {
        // The package manager's launch intent resolves the manifest's launcher activity.
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return (SplashActivity) launch(launcher).get();
    }

    /** A start without a launch ad, to MainActivity. */
    MainActivity startToMain() throws Exception {
        // A fresh, empty root replaces the default files, which carry the launch ad.
        server.root = tmp.newFolder();
        notFirstRun();
        startSplash();
        return (MainActivity) launch(awaitActivity(MainActivity.class)).get();
    }

    /** The server asks for a forced upgrade of a newer bundle; the start goes to UpgradeActivity,
     * which completes it and opens MainActivity. Answers the FileMd5Service start it made. */
    Intent forcedUpgrade() throws Exception {
        startForcedUpgrade();
        // Only peeked, so the MainActivity start stays queued for the caller.
        awaitActivityPeek(MainActivity.class);
        return awaitService(FileMd5Service.class);
    }

    /** The start that goes to UpgradeActivity for the server's forced upgrade; returns that screen. */
    UpgradeActivity startForcedUpgrade() throws Exception {
        server.root = tmp.newFolder();
        StandInServer.copyAppBundle(server.root, shipped + 1);
        // Written beside the copied bundle; forceUpgrade=1 is what sends the start to
        // UpgradeActivity.
        try (FileOutputStream out = new FileOutputStream(new File(server.root, "version.properties"))) {
            out.write("forceUpgrade=1\n".getBytes(StandardCharsets.UTF_8));
        }
        notFirstRun();
        startSplash();
        return (UpgradeActivity) launch(awaitActivity(UpgradeActivity.class)).get();
    }

    /** The next start of the given activity the app made (others before it are passed over). */
    static Intent awaitActivity(Class<? extends Activity> type) throws InterruptedException {
        // getNextStartedActivity removes each intent it reads, so starts before the wanted one are
        // dropped.
        return awaitStart(() -> shadowOf(app()).getNextStartedActivity(), type);
    }

    /** Waits for a start of the given activity, leaving it (and what follows) to be taken. */
    static void awaitActivityPeek(Class<? extends Activity> type) throws InterruptedException {
        // Peeking consumes nothing but looks only at the head, so another start queued ahead of
        // the wanted one keeps this false until the wait runs out.
        idleUntil(() -> {
            Intent next = shadowOf(app()).peekNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName());
        }, WAIT);
    }

    /** The next start of the given service the app made (others before it are passed over). */
    static Intent awaitService(Class<?> type) throws InterruptedException {
        return awaitStart(() -> shadowOf(app()).getNextStartedService(), type);
    }

    private static Intent awaitStart(Supplier<Intent> next, Class<?> type) throws InterruptedException {
        // A one-slot array lets the lambda hand back the match, since it cannot assign a local.
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            // Drains the queue on each poll. Non-matching starts are consumed and gone for later
            // waits.
            for (Intent started = next.get(); started != null; started = next.get()) {
                if (started.getComponent() != null && started.getComponent().getClassName().equals(type.getName())) {
                    found[0] = started;
                    return true;
                }
            }
            return false;
        }, WAIT);
        return found[0];
    }
}
