/*
 * Abstract Robolectric base on a paused main looper and a fixed 360x640 dp xhdpi screen, with the
 * PageCalls shadow. One StandInServer is started per JVM, and its address goes into a system
 * property before app classes load. Every test first creates the manifest's content providers.
 * Static helpers launch activities from intents, run the looper until a condition holds, and find
 * bridges, page calls, the current tab and views by their text.
 */
package com.evsaria.newretail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.evsaria.newretail.Activity.MainActivity;
import com.evsaria.newretail.fragment.BaseWebFragment;
import com.evsaria.newretail.js.JavaScriptInterface;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;

/**
 * Base of the app's tests: the stand-in server runs and the app's one address setting points at
 * it before the app starts; helpers start activities as the app does and find the bridge a screen
 * registered. {@link PageCalls#of} gives what native code sent to a page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = PageCalls.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {

    protected static StandInServer server;

    /** One server for the whole run: the app's classes read the address once, when they load. */
    @BeforeClass
    public static void startServer() throws Exception {
        // @BeforeClass runs again for each test class, so the null check keeps the first server
        // and its address for the rest of the run.
        if (server == null) {
            server = new StandInServer(new File("src/test/resources/standin")).start();
            // Set right after start, so the property holds the server's real base URL before any
            // app class reads it.
            System.setProperty("newretail.api.base", server.baseUrl());
        }
    }

    /** A device creates the manifest's content providers as the process starts; Robolectric only when one is asked for. */
    @Before
    public void startProviders() throws Exception {
        startProviders(app());
    }

    static void startProviders(Application app) throws Exception {
        // GET_PROVIDERS fills the providers array from the manifest. Each entry's class is loaded
        // by name, then built and created with its own ProviderInfo, so the authority and
        // meta-data match the manifest.
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
    }

    protected static Application app() {
        return ApplicationProvider.getApplicationContext();
    }

    /** Runs the main looper, with real time for background threads, until the condition holds. */
    protected static void idleUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        // Looper time and wall time both move here. Each pass advances the paused main looper by
        // 100 ms, checks the condition, then sleeps 20 ms of real time so worker threads can
        // progress. With a 30000 ms timeout there are at most about 1500 passes before the
        // AssertionError.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Starts (create, start, resume, visible) the activity that the intent names. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> launch(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component; its class name is loaded and cast unchecked
        // to the type the caller expects.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The next activity the app started, started in turn. */
    protected static <T extends Activity> ActivityController<T> launchNext() throws ClassNotFoundException {
        // getNextStartedActivity removes the intent from Robolectric's record, so each call moves
        // on to the next started activity.
        Intent next = shadowOf(app()).getNextStartedActivity();
        if (next == null) throw new AssertionError("no activity was started");
        return launch(next);
    }

    /** The object the app registered in the WebView under the given name (a page's "window.name"). */
    protected static Object bridge(WebView webView, String name) {
        // ShadowWebView keeps the objects passed to addJavascriptInterface, by name; the result is
        // null if nothing was registered under that name.
        return ((ShadowWebView) Shadow.extract(webView)).getJavascriptInterface(name);
    }

    /** The app's bridge ("native") in a page. */
    protected static JavaScriptInterface page(WebView webView) {
        return (JavaScriptInterface) bridge(webView, "native");
    }

    protected static boolean called(WebView webView, String call) {
        // The whole recorded string must match exactly, so the call must be written as it was
        // sent, arguments included.
        return PageCalls.of(webView).contains("javascript:" + call);
    }

    /** The main screen's current tab. */
    protected static BaseWebFragment current(MainActivity main) {
        return (BaseWebFragment) main.tabLayout.getCurrentFragment();
    }

    /** The view under view that shows the text, or null. */
    protected static View withText(View view, String text) {
        // contentEquals compares characters only, so spanned text matches its plain string. The
        // search is depth-first and returns the first match in child order.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
