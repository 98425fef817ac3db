/*
 * Robolectric tests that start video, QR scanning, the image gallery and a page's file input from
 * a WebActivity page, then check the javascript: calls that come back. Each test opens the page in
 * openPage, calls one bridge method, and uses screenStarted to launch whatever screen that call
 * started. MediaStoreStandIn is registered under the MediaStore authority, so images the app reads
 * or writes there stay visible to the test. Media files come from the test server, and native
 * graphics mode gives real bitmap pixels, which QR decoding and image saving rely on.
 */
package com.evsaria.newretail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import app.util2.JsonParser;

import com.evsaria.newretail.Activity.AliPlayerActivity;
import com.evsaria.newretail.Activity.CaptureActivity;
import com.evsaria.newretail.Activity.ChangeClarityActivity;
import com.evsaria.newretail.Activity.GalleryDisplayActivity;
import com.evsaria.newretail.Activity.GalleryDisplayFragment;
import com.evsaria.newretail.Activity.WebActivity;
import com.evsaria.newretail.js.JavaScriptInterface;
import com.evsaria.newretail.model.Videos;
import com.evsaria.newretail.view.LogoView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.xiao.nicevideoplayer.NiceVideoPlayer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

/**
 * Video, QR scan, image gallery and a page's file input, each started from a page
 * of the app the way the page starts it: its "native" bridge, or its file input.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaTest extends AppTest {

    /**
     * The page opened before each test, the bridge of its WebView, and the provider behind
     * MediaStore. All three are replaced for every test.
     */
    ActivityController<WebActivity> page;
    JavaScriptInterface bridge;
    MediaStoreStandIn mediaStore;

    /** The device's MediaStore: images by content Uri, each with its file (the DATA column). */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Insertion-ordered map from content Uri to backing file. The id of each new Uri is the
         * map's size plus one, so the first item gets .../images/media/1.
         */
        final Map<Uri, File> files = new LinkedHashMap<>();

        Uri add(File file) {
            Uri item = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size() + 1);
            files.put(item, file);
            return item;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/*"; }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The app inserts a row and then writes through openFile. The file named media-N in
            // the cache dir exists only once something opens it for writing.
            return add(new File(getContext().getCacheDir(), "media-" + (files.size() + 1)));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // An unknown Uri gives an empty cursor that still has the DATA column.
            if (files.containsKey(uri)) cursor.addRow(new Object[]{files.get(uri).getAbsolutePath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // An unknown Uri fails the way a resolver expects: with FileNotFoundException.
            if (!files.containsKey(uri)) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(files.get(uri), ParcelFileDescriptor.parseMode(mode));
        }

        /**
         * Reports one row updated but stores nothing.
         */
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 1; }
        @Override public int delete(Uri uri, String selection, String[] args) { return files.remove(uri) != null ? 1 : 0; }
    }

    /** A page of the app, opened as IntentUtil.openWebActivity opens one. */
    @Before
    public void openPage() throws Exception {
        // Registering under MediaStore.AUTHORITY makes every resolver call for MediaStore Uris
        // reach this provider.
        mediaStore = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a device's shared storage
        // FileProvider keeps the folders it maps in a static cache, but each test has folders of its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // The weburl extra holds JSON naming a local page.
        page = launch(new Intent(app(), WebActivity.class).putExtra("weburl", "{\"url\":\"index.html\"}"));
        bridge = page(page.get().webView);
    }

    List<String> pageCalls() {
        return PageCalls.of(page.get().webView);
    }

    /** The screen the page's call started, once the call's posted work has run. */
    <T extends Activity> ActivityController<T> screenStarted() throws Exception {
        // peekNextStartedActivity leaves the intent queued, so launchNext can still take it and
        // start that screen.
        idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null, 5000);
        return launchNext();
    }

    /**
     * A failed wait is rethrown with every call the page received, so the failure shows what came
     * instead.
     */
    void awaitPageCall(String call) throws InterruptedException {
        try {
            idleUntil(() -> pageCalls().contains(call), 5000);
        } catch (AssertionError e) {
            throw new AssertionError(call + " not among " + pageCalls());
        }
    }

    /** Runs what is due on the main looper, without moving its clock, until the condition holds. */
    static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // The 10 s deadline is wall-clock time. Sleeping lets work from other threads post to the
        // looper, and idle() runs only tasks already due, whereas idleFor would advance the clock.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void tapInLatestDialog(String text) {
        // Finds the view with this text in the newest dialog, clicks it, and then runs the work
        // the click posted.
        Dialog dialog = ShadowDialog.getLatestDialog();
        withText(dialog.getWindow().getDecorView(), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void qrCodeFromGalleryImageReachesPage() throws Exception {
        BitMatrix code = new QRCodeWriter().encode("https://shop.example/item/42", BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        // Each module of the 240 by 240 QR matrix becomes one black or white pixel. PNG at quality
        // 100 is lossless, so a decoder reads exactly these modules back.
        for (int x = 0; x < 240; x++) for (int y = 0; y < 240; y++) bitmap.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
        File image = new File(app().getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // With CAMERA already granted, the capture screen opens without asking.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);

        bridge.scanCode(0);
        ActivityController<CaptureActivity> capture = screenStarted();
        capture.get().findViewById(R.id.bt_gallery).performClick();
        // The gallery chooser the capture screen started. Answering it with a MediaStore Uri is
        // how a gallery pick would arrive.
        ShadowActivity.IntentForResult chooser = shadowOf(capture.get()).getNextStartedActivityForResult();
        // The gallery answers with the MediaStore item of the picked image.
        Uri picked = mediaStore.add(image);
        shadowOf(capture.get()).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));

        // The decoded text reaches the page as a JSON string, with its slashes escaped as \/.
        awaitPageCall("javascript:scanResult(\"https:\\/\\/shop.example\\/item\\/42\")");
        assertTrue(capture.get().isFinishing());
    }

    @Test
    public void galleryFileThatIsNoImageEndsTheScanAsFailed() throws Exception {
        File notes = new File(app().getCacheDir(), "notes.txt");
        // A text file put in MediaStore as if it were an image. Decoding it fails, and the page
        // gets scanResult(null).
        Files.write(notes.toPath(), "not a picture".getBytes());
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);

        bridge.scanCode(0);
        ActivityController<CaptureActivity> capture = screenStarted();
        capture.get().findViewById(R.id.bt_gallery).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(capture.get()).getNextStartedActivityForResult();
        shadowOf(capture.get()).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(mediaStore.add(notes)));

        awaitPageCall("javascript:scanResult(null)");
        assertTrue(capture.get().isFinishing());
    }

    @Test
    public void claritySwitchThenTrialEndReachPage() throws Exception {
        String sd = server.baseUrl() + "media/clip-sd.mp4", hd = server.baseUrl() + "media/clip-hd.mp4";
        // The SD clip lasts 60000 ms and the HD clip 10000 ms. Their urls differ only in the file
        // name.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sd), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(hd), new ShadowMediaPlayer.MediaInfo(10000, 0));

        // The trial lasts 5000 ms, playback starts on SD at 1000 ms, and HD is offered as the
        // second choice.
        bridge.changeClarityVideo("{\"title\":\"Demo\",\"trySeeDuration\":5000,\"defaultDpi\":\"sd\",\"videos\":["
                + "{\"url\":\"" + sd + "\",\"dpi\":\"sd\",\"dpiDes\":\"SD\",\"currentTime\":1000},"
                + "{\"url\":\"" + hd + "\",\"dpi\":\"hd\",\"dpiDes\":\"HD\",\"currentTime\":0}]}");
        ActivityController<ChangeClarityActivity> video = screenStarted();
        NiceVideoPlayer player = video.get().playerView;
        idleUntil(() -> player.getState() == NiceVideoPlayer.STATE_PLAYING, 5000);
        withText(player, "HD").performClick();
        // Switching to HD and playing to the end of the trial closes the screen, which posts
        // trySeeEnd() and closeVideoTime.
        idleUntil(() -> video.get().isFinishing(), 20000);
        awaitPageCall("javascript:trySeeEnd()");

        // Closed at the trial's end, 5 s into the 10 s HD clip (the SD clip is 60 s long).
        String close = null;
        // The last closeVideoTime call is used; its argument, once the prefix and the closing
        // parenthesis are removed, is a fraction of the clip's length.
        for (String call : pageCalls()) if (call.startsWith("javascript:closeVideoTime(")) close = call;
        float progress = Float.parseFloat(close.substring("javascript:closeVideoTime(".length(), close.length() - 1));
        // 5 s of the 10 s clip is 0.5. The upper bound of 0.7 leaves room for time the test itself
        // spends.
        assertTrue(close, progress >= 0.5f && progress < 0.7f);
    }

    @Test
    public void clarityVideoPassedInAnIntentPlays() throws Exception {
        String sd = server.baseUrl() + "media/clip-sd.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sd), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Videos videos = JsonParser.fromJson("{\"title\":\"Demo\",\"defaultDpi\":\"sd\",\"videos\":["
                + "{\"url\":\"" + sd + "\",\"dpi\":\"sd\",\"dpiDes\":\"SD\",\"currentTime\":0}]}", Videos.class);
        // The intent as another process gets it: its extras written to a parcel and read back.
        Parcel parcel = Parcel.obtain();
        new Intent(app(), ChangeClarityActivity.class).putExtra("EXTRA_BEAN", videos).writeToParcel(parcel, 0);
        // Rewinding the parcel makes createFromParcel read from the start; without it, reading
        // would begin at the end of what was written.
        parcel.setDataPosition(0);
        ActivityController<ChangeClarityActivity> video = launch(Intent.CREATOR.createFromParcel(parcel));
        // Reaching the playing state shows that the Videos extra survived being written to a
        // parcel and read back.
        idleUntil(() -> video.get().playerView.getState() == NiceVideoPlayer.STATE_PLAYING, 5000);
    }

    @Test
    public void aliPlayerFinishPositionReachesPage() throws Exception {
        // The source entry's key HD names the quality, and its value is the clip's URL.
        bridge.aliplayerVideo("{\"actId\":\"act-2\",\"source\":[{\"HD\":\"" + server.baseUrl() + "media/clip.mp4\"}]}");
        ActivityController<AliPlayerActivity> player = screenStarted();
        // runUntil is used instead of idleUntil so the clock does not move before rendering
        // starts.
        runUntil(() -> ShadowLog.getLogsForTag("AliPlayerActivity").stream().anyMatch(l -> l.msg.equals("onRenderingStart")));

        // "more" menu: twice the speed, then 10 s of playing to the end of the clip.
        withText(player.get().playerView, "More").performClick();
        // After choosing twice the speed, 10 s of looper time should cover 20 s of the clip.
        player.get().showMoreDialog.findViewById(R.id.rb_speed_twice).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        player.get().playerView.playToEnd();
        withText(player.get().playerView, "Finish").performClick();

        // 20 s of the clip, and the few milliseconds the taps took at normal speed.
        idleUntil(() -> pageCalls().stream().anyMatch(c -> c.startsWith("javascript:playedCallback(")), 5000);
        String played = pageCalls().stream().filter(c -> c.startsWith("javascript:playedCallback(")).findFirst().get();
        // Every non-digit is stripped, leaving just the position in ms, since the callback name
        // itself contains no digits.
        long position = Long.parseLong(played.replaceAll("\\D", ""));
        assertTrue(played, position >= 20000 && position < 20500);
    }

    @Test
    public void aliPlayerLiveEndedWhileLoadingReachesPage() throws Exception {
        // A LIVE source for act-1. The check made while loading asks the server for this act's
        // stream status.
        bridge.aliplayerVideo("{\"actId\":\"act-1\",\"source\":[{\"LIVE\":\"" + server.baseUrl() + "media/clip.mp4\"}]}");
        ActivityController<AliPlayerActivity> player = screenStarted();

        // The stream opens, but the check made as it loads hears that act-1's live ended, its stream off.
        idleUntil(() -> player.get().isFinishing(), 10000);
        // The page is told errCode "1" as an escaped JSON string.
        awaitPageCall("javascript:playErrCallback(\"{\\\"errCode\\\":\\\"1\\\"}\")");
        // The server's recorded request lines must include the status check for act-1.
        assertTrue(server.requests.toString(), server.requests.contains("GET /live/streamStatus?actId=act-1&appId=YOUR_APP_ID"));
    }

    @Test
    public void aliPlayerWithoutAutoPlayWaitsOnceOpened() throws Exception {
        bridge.aliplayerVideo("{\"actId\":\"act-2\",\"extra\":{\"isAutoPlay\":false},\"source\":[{\"HD\":\"" + server.baseUrl() + "media/clip.mp4\"}]}");
        screenStarted();
        // Without auto play, the player logs onPrepared, but rendering never starts.
        runUntil(() -> ShadowLog.getLogsForTag("AliPlayerActivity").stream().anyMatch(l -> l.msg.equals("onPrepared")));
        assertFalse(ShadowLog.getLogsForTag("AliPlayerActivity").stream().anyMatch(l -> l.msg.equals("onRenderingStart")));
    }

    @Test
    public void aliPlayerWithAnEmptySourceKeepsItsScreen() throws Exception {
        // A source entry with no quality and no URL still leaves the player screen open.
        bridge.aliplayerVideo("{\"actId\":\"act-2\",\"source\":[{}]}");
        ActivityController<AliPlayerActivity> player = screenStarted();
        assertFalse(player.get().isFinishing());
    }

    @Test
    public void galleryImageSavedOnLongPress() throws Exception {
        String url = server.baseUrl() + "media/photo.png";
        // A gallery of one image, opened at index 0.
        bridge.showLogoGallery("[{\"url\":\"" + url + "\"}]", 0);
        ActivityController<GalleryDisplayActivity> gallery = screenStarted();
        // iv_photo exists once the gallery has built its page. Its drawable appears only after the
        // download.
        idleUntil(() -> gallery.get().findViewById(R.id.iv_photo) != null, 5000);
        ImageView photo = gallery.get().findViewById(R.id.iv_photo);
        idleUntil(() -> photo.getDrawable() != null, 10000);

        // A long press is simulated: down, one second of looper time, then up 1000 ms after down.
        // The press opens a dialog whose option with the given text is then tapped.
        long down = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, 20, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        photo.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, 20, 20, 0));
        tapInLatestDialog("保存到本地");

        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals("圖片保存相冊成功", ShadowToast.getTextOfLatestToast());
        // The saved image is written as PNG in the resource dir, byte for byte the same as the
        // file the server sent.
        File[] saved = app.config.BasicConfig2.getInstance().getResourceDir().listFiles((d, n) -> n.endsWith(".png"));
        assertEquals(1, saved.length);
        assertArrayEquals(Files.readAllBytes(new File("src/test/resources/standin/media/photo.png").toPath()), Files.readAllBytes(saved[0].toPath()));
        // ... and a copy in the MediaStore, a JPEG of it.
        assertEquals(1, mediaStore.files.size());
        Bitmap copy = android.graphics.BitmapFactory.decodeFile(mediaStore.files.values().iterator().next().getAbsolutePath());
        // The MediaStore copy decodes as an image 4 pixels wide.
        assertEquals(4, copy.getWidth());
    }

    @Test
    public void galleryFragmentDeletesByItsIconAndClosesOnATap() throws Exception {
        String url = server.baseUrl() + "media/photo.png";
        bridge.showLogoGalleryAt("[{\"url\":\"" + url + "\"},{\"url\":\"" + url + "\"}]", 0, LogoView.EXTRA_TYPE_SKILL_DETAIL);
        ActivityController<GalleryDisplayActivity> gallery = screenStarted();
        // The fragment is added by hand with the activity's own extras, so it shows the same two
        // images.
        GalleryDisplayFragment fragment = new GalleryDisplayFragment();
        fragment.setArguments(gallery.get().getIntent().getExtras());
        gallery.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        // Child 2 of logoView is the delete icon. It must already be laid out with a size before
        // it is clicked.
        View delete = fragment.logoView.getChildAt(2);
        assertTrue(delete.getWidth() > 0 && delete.getHeight() > 0);
        delete.performClick();
        // Deleting takes the adapter from two images down to one.
        assertEquals(1, fragment.logoView.getAdapter().getCount());

        ImageView photo = fragment.logoView.findViewById(R.id.logo_iv);
        idleUntil(() -> photo.getDrawable() != null, 10000);
        long down = SystemClock.uptimeMillis();
        // A 50 ms press is a tap, not a long press. One second of looper time lets the tap be
        // handled, which finishes the gallery.
        photo.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, 20, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(gallery.get().isFinishing());
    }

    /**
     * The page's file input, answered by the photo picker with the photo, or closed without a
     * choice (photo null). What the input's callback got is added to chosen.
     */
    static void chooseFileFromPicker(Activity host, WebView webView, byte[] photo, List<Uri[]> chosen) {
        ((ShadowWebView) Shadow.extract(webView)).getWebChromeClient()
                .onShowFileChooser(webView, (ValueCallback<Uri[]>) chosen::add, null);
        tapInLatestDialog("從相冊選擇");
        ShadowActivity.IntentForResult picker = shadowOf(host).getNextStartedActivityForResult();
        // Closing the picker without a choice returns RESULT_CANCELED with no data.
        if (photo == null) {
            shadowOf(host).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        } else {
            // A photo-picker content Uri registered with the resolver's shadow so that reading it
            // yields the given bytes.
            Uri picked = Uri.parse("content://media/picker/0/com.android.providers.media.photopicker/media/9");
            shadowOf(host.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(photo));
            shadowOf(host).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The input's callback takes one answer (a WebView throws on a second). */
    static void assertAnsweredOnce(List<Uri[]> chosen) {
        StringBuilder got = new StringBuilder();
        // The Uri arrays received are printed into the failure message, so a second answer shows
        // what it was.
        for (Uri[] c : chosen) got.append(java.util.Arrays.toString(c));
        assertEquals(got.toString(), 1, chosen.size());
    }

    static void assertFileHandedOver(Activity host, List<Uri[]> chosen, byte[] photo) throws Exception {
        assertAnsweredOnce(chosen);
        Uri file = chosen.get(0)[0];
        // The page gets a Uri of the app's own FileProvider, not the picker's Uri, and reading it
        // yields the same bytes.
        assertEquals("com.evsaria.newretail.fileProvider", file.getAuthority());
        try (InputStream in = host.getContentResolver().openInputStream(file)) {
            assertArrayEquals(photo, in.readAllBytes());
        }
    }

    @Test
    public void fileChosenForPageInput() throws Exception {
        byte[] photo = {1, 2, 3, 4};
        List<Uri[]> chosen = new ArrayList<>();
        chooseFileFromPicker(page.get(), page.get().webView, photo, chosen);
        assertFileHandedOver(page.get(), chosen, photo);
    }

    Activity superCardPage() throws Exception {
        // The "changeInfo" page opens a screen whose web view has the supercard_webview id, with
        // its own file input.
        bridge.showPage("changeInfo");
        return screenStarted().get();
    }

    @Test
    public void fileChosenForSuperCardPageInput() throws Exception {
        Activity superCard = superCardPage();
        byte[] photo = {5, 6, 7};
        List<Uri[]> chosen = new ArrayList<>();
        chooseFileFromPicker(superCard, superCard.findViewById(com.evsaria.supercard.sdk.R.id.supercard_webview), photo, chosen);
        assertFileHandedOver(superCard, chosen, photo);
    }

    @Test
    public void pickerClosedWithoutChoiceAnswersInputOnce() throws Exception {
        List<Uri[]> chosen = new ArrayList<>();
        chooseFileFromPicker(page.get(), page.get().webView, null, chosen);
        assertAnsweredOnce(chosen);
        // A cancelled picker answers the input exactly once, with null.
        assertEquals(null, chosen.get(0));

        Activity superCard = superCardPage();
        List<Uri[]> superCardChosen = new ArrayList<>();
        chooseFileFromPicker(superCard, superCard.findViewById(com.evsaria.supercard.sdk.R.id.supercard_webview), null, superCardChosen);
        assertAnsweredOnce(superCardChosen);
        assertEquals(null, superCardChosen.get(0));
    }

    @Test
    public void cameraWithoutPermissionAnswersInputOnce() throws Exception {
        List<Uri[]> chosen = new ArrayList<>();
        ((ShadowWebView) Shadow.extract(page.get().webView)).getWebChromeClient()
                .onShowFileChooser(page.get().webView, (ValueCallback<Uri[]>) chosen::add, null);
        // With CAMERA not granted, choosing the camera option still answers the input exactly
        // once, with null.
        tapInLatestDialog("拍照");
        assertAnsweredOnce(chosen);
        assertEquals(null, chosen.get(0));
    }
}
