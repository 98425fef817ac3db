/*
 * Drives AliService's book downloads end to end through a web screen's bridge against the
 * StandInServer. Each test resets the singleton before it runs and releases it afterwards. Books
 * are queued as JSON, and the test runs the looper until the page's completed list, the stored
 * queue or a cache entry shows the expected state.
 */
package com.evsaria.newretail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.evsaria.newretail.Activity.SplashActivity;
import com.evsaria.newretail.Activity.WebActivity;
import com.evsaria.newretail.ali.AliSelfBean;
import com.evsaria.newretail.ali.AliService;
import com.evsaria.newretail.js.JavaScriptInterface;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.config.BasicConfig2;
import app.util2.JsonParser;
import app.util2.PrefsStore;

/**
 * Books the page queues through the bridge come from the stand-in's OSS folder
 * (oss/nrapp-eb-prd/books/demo-book, served zipped) after a prepare request that issues the
 * temporary credentials.
 */
public class BookDownloadTest extends AppTest {

    /**
     * USER is both the userId in every queued book and the first folder under the root directory.
     */
    static final String USER = "u1";
    static final String BOOK = "demo-book";

    @Before
    public void freshProcess() throws Exception {
        // AliService is a singleton: start each test as a new process would.
        Field instance = AliService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stopDownloads() {
        // Released after every test, so a download still running does not carry into the next
        // test's fresh singleton.
        AliService.getInstance().release();
    }

    /** A book as the page queues it (AliDownloadParam JSON). */
    static String book(String bookKey, String webAppId) {
        // Hand-built JSON. For example, book("demo-book", "reader") gives bookKey and title
        // "demo-book", a url ending in "app/book/prepareDownload?bookKey=demo-book", webAppId
        // "reader" and userId "u1". Values are not escaped, so keys must not contain quotes.
        return "{\"bookKey\":\"" + bookKey + "\",\"url\":\"" + server.baseUrl() + "app/book/prepareDownload?bookKey="
                + bookKey + "\",\"image\":\"" + server.baseUrl() + "launch/spring-sale.png\",\"title\":\"" + bookKey
                + "\",\"webAppId\":\"" + webAppId + "\",\"userId\":\"" + USER + "\"}";
    }

    /** The bridge of a web screen the app opens. */
    static JavaScriptInterface pageBridge() throws Exception {
        Intent intent = new Intent(app(), WebActivity.class)
                .putExtra("weburl", "{\"url\":\"" + server.baseUrl() + "h5app/index.html\"}");
        WebActivity screen = (WebActivity) launch(intent).get();
        return page(screen.webView);
    }

    /** The completed book as the page reads it, or null while it is not listed. */
    static AliSelfBean completed(JavaScriptInterface page, String bookKey) {
        String json = page.getLocalCompleteBooks(USER, bookKey);
        // The bridge answers with the string "null" when nothing is listed; anything else is
        // parsed as a JSON array of AliSelfBean.
        List<AliSelfBean> books = "null".equals(json) ? null : JsonParser.parseJsonArray(json, AliSelfBean.class);
        // Counts only when exactly one entry comes back and it carries the requested bookKey.
        return books != null && books.size() == 1 && bookKey.equals(books.get(0).bookKey) ? books.get(0) : null;
    }

    static AliSelfBean completedStored(String bookKey) {
        // Reads the list straight from the service, with no page, for the test that starts from
        // SplashActivity.
        List<AliSelfBean> books = AliService.getInstance().getLocalCompleteBooks(USER, bookKey);
        return books != null && bookKey.equals(books.get(0).bookKey) ? books.get(0) : null;
    }

    @Test
    public void bookAddedFromThePageDownloadsUnzipsAndIsListedCompleted() throws Exception {
        JavaScriptInterface page = pageBridge();
        page.addToDownloadQueue(book(BOOK, ""));
        // Listed as completed, and gone from the stored queue.
        idleUntil(() -> completed(page, BOOK) != null
                && PrefsStore.getInstance().getString(AliService.KEY_LOCAL_DOWNLOAD_QUEUE) == null, 120000);

        AliSelfBean book = completed(page, BOOK);
        assertEquals(9, book.status);
        // Canonical paths make the comparison ignore relative segments and symlinks between the
        // two spellings of the path.
        File dir = new File(BasicConfig2.getInstance().getRootDir(), USER + "/" + BOOK);
        assertEquals(dir.getCanonicalPath(), new File(book.path).getCanonicalPath());
        assertTrue(new File(dir, "OEBPS/chapter1.xhtml").isFile());
        assertTrue(new File(book.image.substring("file://".length())).isFile());
    }

    @Test
    public void queueSavedBeforeARestartResumesAtStart() throws Exception {
        // Writes the queue as a one-element JSON array before any screen runs, then starts the app
        // from SplashActivity.
        PrefsStore.getInstance().putString(AliService.KEY_LOCAL_DOWNLOAD_QUEUE, "[" + book(BOOK, "") + "]");
        launch(new Intent(app(), SplashActivity.class));
        idleUntil(() -> completedStored(BOOK) != null, 120000);
        assertTrue(new File(completedStored(BOOK).path, "OEBPS/chapter1.xhtml").isFile());
    }

    @Test
    public void deletedBookOfAWebAppIsGoneFromDiskAndList() throws Exception {
        JavaScriptInterface page = pageBridge();
        // With this webAppId, the assertion below expects the book under getRuntimeLogDir instead
        // of the root directory used in the first test.
        page.addToDownloadQueue(book(BOOK, "reader"));
        idleUntil(() -> completed(page, BOOK) != null, 120000);
        File dir = new File(completed(page, BOOK).path);
        assertTrue(dir.getCanonicalPath().startsWith(BasicConfig2.getInstance().getRuntimeLogDir().getCanonicalPath()));
        assertTrue(dir.isDirectory());

        // deleteEpub takes a JSON array of keys. The checks follow without idling the looper, so
        // the deletion must be finished when the call returns.
        page.deleteEpub(USER, "[\"" + BOOK + "\"]");
        assertFalse(dir.exists());
        assertNull(completed(page, BOOK));
    }

    @Test
    public void failedPrepareLeavesTheQueueAbleToGoOn() throws Exception {
        JavaScriptInterface page = pageBridge();
        page.addToDownloadQueue(book("lost-book", "")); // the stand-in has no such book
        // Retried every 30 s until the attempt limit (30) drops it with status 3.
        long end = System.currentTimeMillis() + 120000;
        // Each pass advances the looper by 5 s. For example, 30 retries 30 s apart need 900 s of
        // looper time, about 180 passes. The loop also stops after 120 s of real time.
        while (!page.getDownloadCache(USER, "lost-book").contains("\"status\":3") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)); // a while later,

        page.addToDownloadQueue(book(BOOK, "")); // the next book still downloads
        idleUntil(() -> completed(page, BOOK) != null, 120000);
        assertNull(completed(page, "lost-book"));
    }

    @Test
    public void bookAddedAfterAPrepareErrorStartsAtOnce() throws Exception {
        JavaScriptInterface page = pageBridge();
        // Only the path of the URL changes, so everything except the prepare request matches a
        // normal book.
        page.addToDownloadQueue(book("gone-book", "").replace("app/book/prepareDownload", "app/book/gone")); // answered 404
        idleUntil(() -> page.getDownloadCache(USER, "gone-book").contains("\"status\":3"), 30000);

        page.addToDownloadQueue(book(BOOK, ""));
        shadowOf(Looper.getMainLooper()).idle();
        // Checked after a single idle pass: the new book's cache entry must not contain status 1.
        // The test relies on this to show that the earlier error did not hold the new book back.
        assertFalse(page.getDownloadCache(USER, BOOK).contains("\"status\":1"));
        idleUntil(() -> completed(page, BOOK) != null, 120000); // done here, not in the next test
    }
}
