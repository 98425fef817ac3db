/*
 * Drives the app from its launcher intent through every screen it opens by itself, as one
 * Robolectric run with a single check at the end. startServer brings up the StandInServer and puts
 * its address in a system property before the test body runs, and stopServer shuts the server down
 * after the class. start() builds the activity named by the current intent, then polls the main
 * looper until the app starts another activity of its own; while polling it answers permission
 * requests and taps the centre once. Each screen reached is drawn to a PNG. The answered set is
 * shared by every polling pass, so each request is granted only once.
 */
package com.evsaria.newretail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

/**
 * The start command (README): runs the app under Robolectric the way its host does. The
 * manifest's Application and launcher activity start; each activity that the app then starts is
 * started in turn, its permission requests answered as a user who allows them, and each screen
 * reached is printed and saved as a PNG in target/screens/. The stand-in server of stubs/ serves
 * the backend and the H5 host. Not a test of its own: run it with
 * {@code mvn -B test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Created once per class by startServer and stopped by stopServer.
     */
    static StandInServer server;

    /** The stand-in server runs before the app starts, and the app's one address setting points at it. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer(new File("src/test/resources/standin")).start();
        // Set in @BeforeClass, so the property exists before the test method touches the app.
        System.setProperty("newretail.api.base", server.baseUrl());
        System.out.println("stand-in server: " + server.baseUrl());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        // The manifest's Application, which the Robolectric runner created for this test.
        Application app = ApplicationProvider.getApplicationContext();
        System.out.println("application: " + app.getClass().getName());
        // Providers are started on the application before the first activity is built.
        AppTest.startProviders(app);
        // Null if the manifest has no launcher activity; the loop below then never runs.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        List<Activity> shown = new ArrayList<>();
        // At most 10 screens are followed, so an app that keeps starting activities still ends the
        // run. Each step leaves intent either holding the next in-app screen or null.
        for (int step = 0; intent != null && step < 10; step++) {
            Activity activity = start(intent);
            shown.add(activity);
            intent = null;
            // Up to 200 polls, each with a 50 ms sleep and 100 ms of looper time. That is about 10
            // s of real waiting and 20 s of simulated main-thread time per screen. Polling stops
            // as soon as an in-app intent is found.
            for (int tick = 0; tick < 200 && intent == null; tick++) {
                // Called on every tick because a request can appear at any point while the looper
                // advances; requests already answered are ignored.
                grantRequestedPermissions(activity);
                // Tick 60 comes after about 6 s of looper time, so screens that move on by
                // themselves have done so before the tap.
                if (tick == 60) {
                    tapCentre(activity); // a user waiting on a screen (the first-run guide) taps it
                }
                // The real sleep gives work on other threads, such as requests to the server, time
                // to advance between looper runs.
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                intent = shadowOf(app).getNextStartedActivity();
                // An intent without a component is for another app. It is logged and dropped, and
                // polling goes on for this screen.
                if (intent != null && intent.getComponent() == null) {
                    System.out.println("intent for another app: " + intent);
                    intent = null;
                }
            }
            // Saved whether or not a next screen was found, so the last screen reached is kept as
            // well.
            save(activity, step);
        }
        // Fewer than two screens means the app never left the first activity it was started on.
        if (shown.size() < 2) {
            throw new AssertionError("the app stopped at " + shown.get(shown.size() - 1));
        }
    }

    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("activity shown: " + type.getName());
        return activity;
    }

    /**
     * Compared by identity, so two requests that are equal by value are still told apart. The set
     * is static and never cleared, so it lasts for the whole class.
     */
    static final java.util.Set<Object> answered =
            java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    /**
     * Acts as a user who allows every permission. It grants the permissions in the shadow
     * application, then calls the activity's result callback with PERMISSION_GRANTED for each; two
     * permissions give results {0, 0}.
     */
    static void grantRequestedPermissions(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // Only the latest request is seen. Returning early on one already answered keeps the
        // callback from firing again on every tick.
        if (request == null || answered.contains(request)) return;
        answered.add(request);
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /**
     * Sends a down and an up at the centre of the decor view, 50 ms apart, which views take as a
     * click. With the 360x640dp xhdpi qualifiers and a full-screen decor view, the centre is about
     * (360, 640) px.
     */
    static void tapCentre(Activity activity) {
        View root = activity.getWindow().getDecorView();
        float x = root.getWidth() / 2f, y = root.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
        System.out.println("tapped the screen of " + activity.getClass().getSimpleName());
    }

    static void save(Activity activity, int step) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Math.max keeps the bitmap at least 1x1, because createBitmap rejects a zero size for a
        // view that has not been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The result of mkdirs is ignored; it is false when the folder already exists.
        dir.mkdirs();
        // The step number comes first so the files sort in the order the screens were reached, for
        // example 0-SplashActivity.png, then 1-MainActivity.png.
        File file = new File(dir, step + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: " + file);
    }
}
