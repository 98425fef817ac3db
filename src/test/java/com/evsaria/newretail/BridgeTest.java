/*
 * Robolectric tests that drive the page bridge the way a page would and check the javascript:
 * calls its WebView receives, read back through PageCalls. Most tests first reach the main screen
 * by replaying a real start: the splash runs, its guide is tapped, the screen it starts is
 * launched, and the storage prompt is answered. startMain, answerPrompt and askLocation are static
 * and package-visible, so that sequence can be run from outside this class too.
 * SplashActivity.bSplashLoaded is the one static shared between tests, and it is reset before each
 * one.
 */
package com.evsaria.newretail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import app.util2.IntentUtil;

import com.evsaria.newretail.Activity.BaseWebActivity;
import com.evsaria.newretail.Activity.MainActivity;
import com.evsaria.newretail.Activity.SplashActivity;
import com.evsaria.newretail.Activity.WebActivity;
import com.evsaria.newretail.fragment.BaseWebFragment;
import com.evsaria.newretail.fragment.WebAdDialogFragment;
import com.evsaria.newretail.js.JavaScriptInterface;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The bridge "native": its registration on every screen type, the location request, device
 * info and the "device" module, opening pages, and the key and pause/resume events it sends.
 * The title bar, dialogs, music, media, downloads and sign-in groups are tested in their own classes.
 */
public class BridgeTest extends AppTest {

    /** Each test is a fresh install; a new process clears this static too. */
    @Before
    public void newProcess() {
        // Statics live as long as the JVM, so without this line a value set by an earlier test
        // would carry into the next one.
        SplashActivity.bSplashLoaded = false;
    }

    /**
     * A page address in the JSON form dispatchIntent and openMusicPlayer take: a relative url plus
     * a params object.
     */
    static final String PAGE = "{\"url\":\"index/index.html#/goods\",\"params\":{\"id\":7}}";

    /** The main screen, reached as the app starts, its storage prompt allowed. */
    static ActivityController<MainActivity> startMain() throws Exception {
        // The order matters: the guide must be on screen before it can be tapped, and the next
        // screen's intent exists only after the tap. Each wait gives up after 30000 ms.
        SplashActivity splash = StartTest.splash(StartTest.launcherIntent());
        idleUntil(() -> StartTest.guideShown(splash), 30000);
        StartTest.tapGuide(splash);
        idleUntil(() -> StartTest.nextScreenIntent() != null, 30000);
        ActivityController<MainActivity> main = launchNext();
        // The main screen asks for storage as it opens. Allowing it lets the screen carry on to
        // its tabs.
        answerPrompt(main.get(), true);
        return main;
    }

    static BaseWebFragment homeTab() throws Exception {
        // current gives the web fragment the main screen is showing, which is the first tab right
        // after startMain.
        return current(startMain().get());
    }

    /**
     * Answers the activity's open permission prompt as the system does (which also lets it ask
     * again); returns the permissions asked for.
     */
    static String[] answerPrompt(Activity activity, boolean allow) {
        // Precondition: the activity has already asked for permissions. Without a request, request
        // is null and the loop below fails.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        Intent prompt = null;
        ShadowActivity.IntentForResult started;
        // Drains the whole queue of started-for-result intents, keeping the last one that matches
        // both this request's code and the system permission action. Any other queued intents are
        // consumed and lost.
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (started.requestCode == request.requestCode && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
                prompt = started.intent;
            }
        }
        String[] names = request.requestedPermissions;
        // Permissions are granted only on allow. A refusal leaves them ungranted, so later checks
        // made by the app still see them as refused.
        if (allow) shadowOf(app()).grantPermissions(names);
        int[] results = new int[names.length];
        java.util.Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Delivering the result with the system's extras makes Activity route it to
        // onRequestPermissionsResult, just as a real prompt would.
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        return names;
    }

    /** The page asks for the location and the prompt is answered; returns the permissions asked for. */
    static String[] askLocation(BaseWebFragment tab, boolean allow) throws Exception {
        Activity main = tab.getActivity();
        // The previous request is kept so that a new one can be recognised by identity; the wait
        // below ends only once a different request object appears.
        ShadowActivity.PermissionsRequest before = shadowOf(main).getLastRequestedPermission();
        page(tab.webView).getLocationInfo();
        idleUntil(() -> shadowOf(main).getLastRequestedPermission() != before, 5000);
        return answerPrompt(main, allow);
    }

    // ---------------------------------------------------------------- location

    @Test
    public void pageGetsTheLocationOnceAllowed() throws Exception {
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // A last known fix is set on every provider, so whichever provider the app reads returns
        // 22.25, 114.5.
        for (String provider : locations.getAllProviders()) {
            Location fix = new Location(provider);
            fix.setLatitude(22.25);
            fix.setLongitude(114.5);
            shadowOf(locations).setLastKnownLocation(provider, fix);
        }
        BaseWebFragment home = homeTab();
        // Exactly one permission, fine location, is asked for.
        assertEquals(List.of(Manifest.permission.ACCESS_FINE_LOCATION), List.of(askLocation(home, true)));
        idleUntil(() -> PageCalls.of(home.webView).toString().contains("locationInfoCallback("), 5000);
        String call = PageCalls.of(home.webView).toString();
        // The page gets a JSON string, escaped inside the call, whose keys "lag" and "lng" hold
        // the fix's numbers.
        assertTrue(call, call.contains("locationInfoCallback(\"{\\\"lag\\\":22.25,\\\"lng\\\":114.5"));
    }

    @Test
    public void askingForTheLocationAgainKeepsOneListener() throws Exception {
        BaseWebFragment home = homeTab();
        askLocation(home, true);
        page(home.webView).getLocationInfo();
        // Waits for two callbacks, one for each request. The check that follows shows the second
        // request reused the listener instead of adding another.
        idleUntil(() -> PageCalls.of(home.webView).stream().filter(c -> c.startsWith("javascript:locationInfoCallback(")).count() == 2, 5000);
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
    }

    @Test
    public void refusedLocationAnswersNullAndIsNotAskedAgain() throws Exception {
        BaseWebFragment home = homeTab();
        askLocation(home, false);
        // A refusal is answered with a literal null instead of a JSON string.
        idleUntil(() -> called(home.webView, "locationInfoCallback(null)"), 5000);

        Activity main = home.getActivity();
        ShadowActivity.PermissionsRequest last = shadowOf(main).getLastRequestedPermission();
        page(home.webView).getLocationInfo();
        idleUntil(() -> PageCalls.of(home.webView).stream().filter(c -> c.equals("javascript:locationInfoCallback(null)")).count() == 2, 5000);
        // The same request object before and after the second ask shows that no new prompt was
        // shown.
        assertSame(last, shadowOf(main).getLastRequestedPermission());
    }

    // ---------------------------------------------------------------- device info and modules

    @Test
    public void pageReadsDeviceInfoAndTheDeviceModule() throws Exception {
        BaseWebFragment home = homeTab();
        JavaScriptInterface bridge = page(home.webView);
        // Device info can be null until the app has it ready, so this waits up to 10 s.
        idleUntil(() -> bridge.getDeviceInfo() != null, 10000);
        assertTrue(bridge.getDeviceInfo(), bridge.getDeviceInfo().contains("\"htmlVersion\":"));
        assertTrue(bridge.getDeviceInfo(), bridge.getDeviceInfo().contains("\"appVersion\":\"1.0\""));
        // Both versions are sent as JSON strings, not numbers.
        assertTrue(bridge.getDeviceInfo(), bridge.getDeviceInfo().contains("\"versionCode\":\"1\""));

        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network. invoke returns the status wrapped in single quotes and also
        // posts onNetwork("1") to the page, which is why the looper is idled before checking.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("'1'", bridge.invoke("device", "networkStatus", "{}", "onNetwork"));
        ShadowLooper.idleMainLooper();
        assertTrue(PageCalls.of(home.webView).toString(), called(home.webView, "onNetwork(\"1\")"));
        // With no active network the status becomes '0'.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("'0'", bridge.invoke("device", "networkStatus", "{}", "onNetwork"));
        // An unknown module name gets an empty string back.
        assertEquals("", bridge.invoke("camera", "networkStatus", "{}", "onNetwork"));
    }

    // ---------------------------------------------------------------- opening pages

    @Test
    public void adPageOpensAWebPage() throws Exception {
        // A bare FragmentActivity just hosts the ad dialog. The dialog is found afterwards by its
        // tag.
        FragmentActivity below = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebAdDialogFragment.show(below.getSupportFragmentManager(), "ad/index.html", 0, 0.75f, 0.55f, null);
        ShadowLooper.idleMainLooper();
        WebAdDialogFragment ad = (WebAdDialogFragment) below.getSupportFragmentManager().findFragmentByTag("WebAdDialogFragment");
        // webAppId and webAppFragment are combined into a local file URL: shop/index.html with
        // #/cart as its fragment.
        page(ad.adFragment.webView).openWebPage("{\"webAppId\":\"shop\",\"webAppFragment\":\"/cart\"}");
        idleUntil(() -> StartTest.nextScreenIntent() != null, 20000);
        WebActivity web = (WebActivity) launchNext().get();
        idleUntil(() -> web.webView.getUrl() != null, 5000);
        assertTrue(web.webView.getUrl(), web.webView.getUrl().matches("file://.*/shop/index\\.html#/cart"));
    }

    // ---------------------------------------------------------------- registration and events

    @Test
    public void everyWebScreenTellsItsPageOfPauseAndResume() throws Exception {
        FragmentActivity below = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The three web screens are each started from the same host and then launched in turn: a
        // page of type 0, a server URL of type 3, and the music player.
        IntentUtil.dispatchIntent(below, PAGE, 0);
        ActivityController<BaseWebActivity> web = launchNext();
        IntentUtil.dispatchIntent(below, server.baseUrl() + "/scan/result", 3);
        ActivityController<BaseWebActivity> scan = launchNext();
        IntentUtil.openMusicPlayer(below, PAGE, false);
        ActivityController<BaseWebActivity> player = launchNext();
        for (ActivityController<BaseWebActivity> screen : List.of(web, scan, player)) {
            // Pausing and then resuming must post both onPause() and onResume() to each screen's
            // page.
            screen.pause().resume();
            ShadowLooper.idleMainLooper();
            WebView webView = screen.get().webView;
            assertTrue(screen.get() + " " + PageCalls.of(webView), called(webView, "onPause()") && called(webView, "onResume()"));
        }

        // The main screen is checked separately because its page lives in a tab fragment, not in
        // the activity.
        ActivityController<MainActivity> main = startMain();
        BaseWebFragment home = current(main.get());
        main.pause().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(PageCalls.of(home.webView).toString(), called(home.webView, "onPause()") && called(home.webView, "onResume()"));
    }

    @Test
    public void homeAndRecentKeysReachTheTabPage() throws Exception {
        BaseWebFragment home = homeTab();
        for (String reason : new String[]{"homekey", "recentapps"}) {
            // The broadcast is addressed to the app's own package. The reason "homekey" should
            // reach the page as reportHomePress() and "recentapps" as reportMenuPress().
            app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason).setPackage(app().getPackageName()));
        }
        ShadowLooper.idleMainLooper();
        assertTrue(PageCalls.of(home.webView).toString(), called(home.webView, "reportHomePress()") && called(home.webView, "reportMenuPress()"));
    }
}
