/*
 * Exercises music playback end to end under Robolectric. Each test opens a screen that hosts the
 * web page, waits until the app has bound the service instance the test created, and has the
 * page's bridge start a song. It then drives a native control and checks the javascript: call that
 * control makes into the page. The test gives the page's answer by calling the bridge directly,
 * then waits on the service's isPlaying or on the calls PageCalls recorded for that WebView.
 * Because the service works on its own handler thread, every check is a bounded wait that idles
 * the main looper until a condition holds.
 */
package com.evsaria.newretail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import com.evsaria.newretail.Activity.BlankActivity;
import com.evsaria.newretail.Activity.LockScreenActivity;
import com.evsaria.newretail.Activity.MainActivity;
import com.evsaria.newretail.Activity.MusicNowingActivity;
import com.evsaria.newretail.manager.DataManager;
import com.evsaria.newretail.manager.SwitchManager;
import com.evsaria.newretail.model.SongInfo;
import com.evsaria.newretail.model.navigationbar.BottomInfo;
import com.evsaria.newretail.view.CircleProgressView;
import com.evsaria.newretail.window.FloatingWindowManager;
import com.evsaria.newretail.window.WindowShowService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import app.config.BasicConfig2;

/**
 * Music: MyMusicService, bound when the first screen opens, driven by the pages' bridge;
 * its broadcasts back to the pages, the play bar, the notification, the lock screen, the floating
 * player and the now-playing page. The page's part (a control tapped, the page calls the bridge)
 * is played by the test: a native control tells the page, and the page answers with the bridge.
 */
public class MusicTest extends AppTest {

    /** The now-playing page as the app hands it on (UrlBean JSON, the song's pageUrl). */
    static final String PAGE = "{\"url\":\"file:///android_asset/audio.html\",\"params\":{\"id\":\"7\"}}";

    /**
     * Created before each test and destroyed after it. Its binder is what every bind to
     * MyMusicService receives, so once bound, BasicConfig2 hands back this exact instance, and
     * idleUntilBound compares by identity.
     */
    ServiceController<MyMusicService> music;
    /**
     * Lives under the test server's base URL and is registered with ShadowMediaPlayer, so the
     * shadow player has media info for it.
     */
    String songUrl;

    @Before
    public void musicServiceForTheBind() {
        // Robolectric creates no service on bindService: the test creates it, as the system would,
        // and hands its binder to the bind the app makes.
        music = Robolectric.buildService(MyMusicService.class).create();
        // The ComponentName must match the one the app binds to; the binder from onBind is then
        // returned for each bind to that component.
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), MyMusicService.class), music.get().onBind(new Intent()));
        songUrl = server.baseUrl() + "/audio/song-a.mp3";
        // MediaInfo takes a duration and a preparation delay: 60000 ms with no delay. Every
        // expected totalTime(60000) and progressChanged(…,60000,…) below comes from this duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(songUrl), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void stopMusic() {
        // The service is destroyed first, then its handler thread is quit, so that thread does not
        // run on into the next test.
        music.destroy();
        music.get().handlerThread.quit();
    }

    /**
     * The page's playAudio argument. Title and albumName are what the play bar, notification and
     * lock screen show; the notification joins them as "Album A - Song A". pageUrl is PAGE, which
     * the service keeps as its current URL and which later reopens the now-playing page.
     */
    String song() throws Exception {
        return new JSONObject().put("url", songUrl).put("title", "Song A").put("albumName", "Album A")
                .put("pageUrl", PAGE).toString();
    }

    /** The page calls playAudio once the service is bound; returns when the song plays. */
    void playFrom(WebView webView) throws Exception {
        // Before the bind, playAudio would reach no service, so the bind is awaited first.
        idleUntilBound();
        page(webView).playAudio(song());
        idleUntil(() -> music.get().isPlaying(), 10000);
    }

    void idleUntilBound() throws InterruptedException {
        // The identity check ensures the app holds this test's instance and not one of its own.
        idleUntil(() -> BasicConfig2.getInstance().getMusicService() == music.get(), 10000);
    }

    /** The now-playing page opened as the app opens it (through BlankActivity), the song set from it. */
    ActivityController<MusicNowingActivity> nowPlayingPagePlaying() throws Exception {
        // BlankActivity gets PAGE as "weburl" and starts MusicNowingActivity from it; launchNext
        // then brings up that page.
        launch(new Intent(app(), BlankActivity.class).putExtra("weburl", PAGE));
        idleUntilBound(); // as in the app, where an earlier screen has bound the service
        ActivityController<MusicNowingActivity> page = launchNext();
        playFrom(page.get().webView);
        return page;
    }

    /** The main screen (with the tab set Splash leaves), the song set from its first tab's page. */
    ActivityController<MainActivity> mainScreenPlaying() throws Exception {
        DataManager.getInstance().setBottomInfo(BottomInfo.fetchData(app()));
        ActivityController<MainActivity> main = launch(new Intent(app(), MainActivity.class));
        playFrom(main.get().getCurrentFragment().getWebView());
        return main;
    }

    static void idleUntilPageGot(WebView webView, String call) throws InterruptedException {
        // The match is on the whole call string, arguments included.
        idleUntil(() -> PageCalls.of(webView).contains(call), 10000);
    }

    @Test
    public void songSetFromThePagePlaysAndItsProgressReachesThePage() throws Exception {
        WebView page = nowPlayingPagePlaying().get().webView;

        // The regex requires a first argument of 1 or more with no leading zero, 60000 as the
        // second and any number as the third. So "progressChanged(1200,60000,2)" ends the wait,
        // but "progressChanged(0,60000,0)" does not, and the wait ends only once playback has
        // moved forward.
        idleUntil(() -> PageCalls.of(page).stream()
                .anyMatch(call -> call.matches("javascript:progressChanged\\([1-9]\\d*,60000,\\d+\\)")), 15000);
        // Read once after the wait. The two calls below may appear anywhere in it.
        List<String> calls = PageCalls.of(page);
        assertTrue(calls.contains("javascript:statusChanged(2)"));
        assertTrue(calls.contains("javascript:totalTime(60000)"));
    }

    /** A second song set from the page, then a start from half way, replace the loaded one. */
    @Test
    public void aSecondSongAndAStartFromProgressPlayAfterTheFirst() throws Exception {
        WebView page = nowPlayingPagePlaying().get().webView;
        String second = server.baseUrl() + "/audio/song-b.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(second), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The shadow is taken before the switch so the wait can compare the data source it ends up
        // with.
        ShadowMediaPlayer player = shadowOf(music.get().mediaPlayer.player);

        // playFrom has just made a play call, so this waits out the drop window before the next
        // one.
        pastTheTapWindow();
        page(page).playAudio(new JSONObject(song()).put("url", second).put("title", "Song B").toString());
        // Both conditions are needed, because isPlaying alone is already true from song A.
        idleUntil(() -> DataSource.toDataSource(second).equals(player.getDataSource()) && music.get().isPlaying(), 10000);

        pastTheTapWindow();
        page(page).startFromProgress(0.5f);
        // startFromProgress(0.5) of a 60000 ms song should start at 0.5 × 60000 = 30000 ms. Two
        // seconds of main-looper time are idled before the position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(music.get().isPlaying());
        assertTrue(music.get().mediaPlayer.getCurrentPosition() >= 30000); // not song B going on from its start
    }

    /** A song the player can't open is told to the page as an error (6), from play and from a start at a progress. */
    @Test
    public void aSongThatCannotBeOpenedIsReportedToThePage() throws Exception {
        WebView page = nowPlayingPagePlaying().get().webView;
        String broken = server.baseUrl() + "/audio/broken.mp3";
        // Any open of this source now throws the given IOException in the shadow player.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken), new IOException("cannot open"));

        pastTheTapWindow();
        // Only calls made after this point are searched, so earlier calls cannot satisfy the wait.
        int beforePlay = PageCalls.of(page).size();
        page(page).playAudio(new JSONObject(song()).put("url", broken).toString());
        idleUntilPageGotSince(page, beforePlay, "javascript:statusChanged(6)");

        pastTheTapWindow();
        // A fresh mark is needed because the statusChanged(6) from the playAudio above is already
        // in the list.
        int beforeStart = PageCalls.of(page).size();
        page(page).startFromProgress(0.5f);
        idleUntilPageGotSince(page, beforeStart, "javascript:statusChanged(6)");
    }

    static void idleUntilPageGotSince(WebView webView, int from, String call) throws InterruptedException {
        // The start index stays fixed while the end is re-read on each poll, so calls arriving
        // later are included.
        idleUntil(() -> PageCalls.of(webView).subList(from, PageCalls.of(webView).size()).contains(call), 10000);
    }

    /** Play and startFromProgress drop a call within about a second of the last one. */
    static void pastTheTapWindow() throws InterruptedException {
        // Advances the paused main-looper clock for posted work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // Also lets real time pass, so the window is over whichever clock the drop check reads.
        Thread.sleep(1100);
    }

    @Test
    public void playBarOnTheMainScreenPausesAndResumesThroughThePage() throws Exception {
        MainActivity main = mainScreenPlaying().get();
        WebView page = main.getCurrentFragment().getWebView();
        // The bar shows only after the service's broadcast reaches the main screen, so this is a
        // wait and not an assert.
        idleUntil(() -> main.playBarView.getVisibility() == View.VISIBLE, 10000);
        assertEquals("Song A", ((TextView) main.playBarView.findViewById(R.id.title_tv)).getText().toString());
        View playPause = main.playBarView.findViewById(R.id.play_pause_iv);

        // The click does not pause the service itself. It asks the page with pauseLockScreen, and
        // the test answers as the page would, with pauseAudio.
        playPause.performClick();
        idleUntilPageGot(page, "javascript:pauseLockScreen()");
        page(page).pauseAudio();
        idleUntil(() -> !music.get().isPlaying(), 10000);

        // The same button now sends playLockScreen, because the service is paused.
        playPause.performClick();
        idleUntilPageGot(page, "javascript:playLockScreen()");
        page(page).resumeAudio();
        idleUntil(() -> music.get().isPlaying(), 10000);
    }

    @Test
    public void playBarSwitchedToARecordKeepsTheRecordsProgress() throws Exception {
        MainActivity main = mainScreenPlaying().get();
        idleUntil(() -> main.playBarView.getVisibility() == View.VISIBLE, 10000);
        SongInfo record = new SongInfo();
        record.song_name = "Song B";
        record.progress = 0.5f;
        // A record with progress 0.5 is set on the bar while song A keeps playing.
        main.playBarView.setBarView(record);

        // Three seconds of main-looper time give song A's progress updates time to arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // getDeclaredField with setAccessible reads the field whatever its access.
        Field progress = CircleProgressView.class.getDeclaredField("progress");
        progress.setAccessible(true);
        // A zero delta demands exactly 0.5, so any progress update from the playing song would
        // fail the check.
        assertEquals(0.5f, progress.getFloat(main.playBarView.findViewById(R.id.progress_view)), 0f);
    }

    static Notification shownNotification() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the id it is posted under. The result is null before it
        // is posted and after it is cancelled.
        return shadowOf(manager).getNotification(1999);
    }

    /** The player notification shown after the given one, as a view with its click handlers. */
    static View notificationAfter(Notification before) throws InterruptedException {
        // References are compared, so the wait ends only on a newly posted Notification object;
        // with null, any shown notification ends it.
        idleUntil(() -> shownNotification() != null && shownNotification() != before, 10000);
        // The RemoteViews are applied into a FrameLayout so that real views, with their click
        // handlers, can be found and clicked.
        return shownNotification().contentView.apply(app(), new FrameLayout(app()));
    }

    @Test
    public void notificationShowsTheSongAndItsButtonPausesAndResumesThroughThePage() throws Exception {
        WebView page = nowPlayingPagePlaying().get().webView;
        View shown = notificationAfter(null);
        // Kept so the repost for the paused song can be told apart from this one.
        Notification playing = shownNotification();
        assertEquals("Album A - Song A", ((TextView) shown.findViewById(R.id.tv_title)).getText().toString());

        shown.findViewById(R.id.iv_play).performClick();
        idleUntilPageGot(page, "javascript:pauseLockScreen()");
        page(page).pauseAudio();
        idleUntil(() -> !music.get().isPlaying(), 10000);

        // the notification is shown again for the paused song, its button now plays
        notificationAfter(playing).findViewById(R.id.iv_play).performClick();
        idleUntilPageGot(page, "javascript:playLockScreen()");
        page(page).resumeAudio();
        idleUntil(() -> music.get().isPlaying(), 10000);
    }

    @Test
    public void seekSpeedAndStopFromThePageReachThePlayer() throws Exception {
        WebView page = nowPlayingPagePlaying().get().webView;
        page(page).setPlaySpeed(1.5f);
        // Speed is checked right away, with no wait, so setPlaySpeed must reach the player
        // synchronously.
        assertEquals(1.5f, music.get().mediaPlayer.speed, 0f);
        int before = PageCalls.of(page).size();

        page(page).seekTo(0.5f);
        // Seek to 0.5 of 60000 ms gives about 30000 ms, so the pattern wants a first argument of
        // 30000 to 39999 and a third argument of 50 to 59.
        idleUntil(() -> PageCalls.of(page).stream().skip(before)
                .anyMatch(call -> call.matches("javascript:progressChanged\\(3\\d{4},60000,5\\d\\)")), 15000);
        // statusChanged(1) must also come after the seek, not from the earlier play.
        assertTrue(PageCalls.of(page).subList(before, PageCalls.of(page).size()).contains("javascript:statusChanged(1)"));

        page(page).stopAudio();
        // After the stop, the page is told the progress is back to 0.
        idleUntilPageGot(page, "javascript:progressChanged(0,60000,0)");
        assertFalse(music.get().isPlaying());
    }

    @Test
    public void playBarClosedWhilePausedHidesAndCancelsTheNotification() throws Exception {
        MainActivity main = mainScreenPlaying().get();
        WebView page = main.getCurrentFragment().getWebView();
        // The notification is awaited too, so that its cancel can be checked afterwards.
        idleUntil(() -> main.playBarView.getVisibility() == View.VISIBLE && shownNotification() != null, 10000);
        // The close button shows only while paused, and the pause is not confirmed by the page
        // first, hence the wait on the button.
        page(page).pauseAudio();
        View close = main.playBarView.findViewById(R.id.close_iv);
        idleUntil(() -> close.getVisibility() == View.VISIBLE, 10000);

        close.performClick();
        // The close must both hide the bar and remove the notification posted under its id.
        idleUntil(() -> main.playBarView.getVisibility() == View.GONE && shownNotification() == null, 10000);
    }

    @Test
    public void lockScreenOpensOnScreenOffAndItsNextButtonReachesThePage() throws Exception {
        WebView page = nowPlayingPagePlaying().get().webView;

        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The start is only peeked, not taken, so launchNext can create the LockScreenActivity it
        // names.
        idleUntil(() -> peekStarted(LockScreenActivity.class), 10000);
        LockScreenActivity lock = (LockScreenActivity) launchNext().get();
        assertEquals("Song A", lock.titleText.getText().toString());

        lock.nextButton.performClick();
        idleUntilPageGot(page, "javascript:nextTrackCommand()");

        // screen on: it stays while the song plays, and closes once the page has paused it
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // One idle lets the receiver run; while the song plays, the lock screen must not be
        // finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(lock.isFinishing());
        page(page).pauseAudio();
        // The same broadcast after the pause now closes the lock screen.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idleUntil(lock::isFinishing, 10000);
    }

    static boolean peekStarted(Class<?> type) {
        Intent next = shadowOf(app()).peekNextStartedActivity();
        // Only the head of the started queue is looked at. Starts with no component never match.
        return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName());
    }

    @Test
    public void floatingPlayerShowsWhenThePlayerPageIsLeftOpensItOnATapAndIsCancelledByADrag() throws Exception {
        // Overlay permission lets the floating icon be attached to the window.
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<MusicNowingActivity> page = nowPlayingPagePlaying();

        // Leaving the player page starts WindowShowService, which the test then runs, and that
        // shows the icon.
        page.get().backAction();
        FloatingWindowManager floating = FloatingWindowManager.getInstance();
        ServiceController<WindowShowService> window = startedWindowService();
        assertNotNull(floating.iconView);
        assertTrue(floating.iconView.isAttachedToWindow());

        // a tap opens the player page again (singleTask: the open page gets the intent)
        floating.iconView.performClick();
        // A tap first starts BlankActivity; launchNext creates it, and it starts
        // MusicNowingActivity with PAGE as "weburl".
        assertEquals(BlankActivity.class.getName(), shadowOf(app()).peekNextStartedActivity().getComponent().getClassName());
        launchNext();
        Intent player = shadowOf(app()).getNextStartedActivity();
        assertEquals(MusicNowingActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(PAGE, player.getStringExtra("weburl"));
        // The existing page controller receives the intent through newIntent, so no second page is
        // created.
        page.newIntent(player);
        // Coming back to the page stops the window service. The test destroys it as the system
        // would, and the icon reference is cleared.
        assertEquals(WindowShowService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        window.destroy();
        assertNull(floating.iconView);

        // left again, the player is dragged to the cancel area at the bottom right
        page.get().backAction();
        startedWindowService();
        View icon = floating.iconView;
        // A down at (10,10), then a move 100 ms later and an up 200 ms later, both at (700,1260),
        // the point the test takes as inside the cancel area.
        long now = SystemClock.uptimeMillis();
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 700, 1260, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 700, 1260, 0));
        // The drag turns the switch off. That is why a later back no longer shows the icon,
        // checked below.
        assertFalse(SwitchManager.getInstance().isEnabled());
        assertNull(floating.iconView);
        assertFalse(icon.isAttachedToWindow());
        page.get().backAction(); // cancelled, it stays away
        startedWindowService();
        assertNull(floating.iconView);
    }

    static ServiceController<WindowShowService> startedWindowService() throws InterruptedException {
        // the bind of the music service is recorded among the started ones, and passed over
        return Robolectric.buildService(WindowShowService.class, ServerJobsTest.awaitService(WindowShowService.class)).create().startCommand(0, 1);
    }

    @Test
    public void nowPlayingPageOpensFromThePlayBar() throws Exception {
        MainActivity main = mainScreenPlaying().get();
        idleUntil(() -> main.playBarView.getVisibility() == View.VISIBLE, 10000);

        // open_iv opens the page stored as the song's pageUrl.
        main.playBarView.findViewById(R.id.open_iv).performClick();
        launchNext(); // BlankActivity hands on to the player page
        MusicNowingActivity player = (MusicNowingActivity) launchNext().get();
        // urls holds every loaded URL, not only javascript: calls, so the asset page itself shows
        // up here.
        assertTrue(((PageCalls) Shadow.extract(player.webView)).urls.contains("file:///android_asset/audio.html"));
        assertNotNull(page(player.webView));
        // The service's current URL is the pageUrl from song(), which is PAGE.
        assertEquals(PAGE, music.get().getCurrentUrl());
    }
}
