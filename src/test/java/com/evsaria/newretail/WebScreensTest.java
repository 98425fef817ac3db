/*
 * Robolectric tests that reach the app's web screens the way the app does: a link is dispatched
 * from a plain host activity, the started screen is launched, and the main looper runs until the
 * screen's WebView has been asked for a page. The page then talks back through the
 * JavaScriptInterface that page(...) returns. Assertions read the URLs recorded for each WebView
 * through its PageCalls shadow, split into loaded pages and javascript: calls. Call idle() after
 * any bridge call, click or lifecycle step whose effect is posted rather than applied at once.
 */
package com.evsaria.newretail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.util2.DisplayUtils;
import app.util2.IntentUtil;

import com.evsaria.newretail.Activity.BaseWebActivity;
import com.evsaria.newretail.Activity.CaptureActivity;
import com.evsaria.newretail.Activity.MusicNowingActivity;
import com.evsaria.newretail.Activity.ScanWebActivity;
import com.evsaria.newretail.Activity.WebActivity;
import com.evsaria.newretail.fragment.BaseWebFragment;
import com.evsaria.newretail.fragment.BrowserDialogFragment;
import com.evsaria.newretail.fragment.CommonTitleFragment;
import com.evsaria.newretail.fragment.NowingDialogFragment;
import com.evsaria.newretail.fragment.WebAdDialogFragment;
import com.evsaria.newretail.js.JavaScriptInterface;
import com.evsaria.newretail.manager.DataManager;
import com.evsaria.newretail.model.navigationbar.WebViewPopupInfo;
import com.evsaria.newretail.view.SearchEditText;
import com.evsaria.newretail.view.UpgradeDialog;
import com.evsaria.newretail.view.WebViewPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

/**
 * The web page screens, the page-driven title bar through the bridge and the dialogs and web
 * pop-ups, each started where the app starts it: IntentUtil.dispatchIntent / the open*
 * calls, the bridge "native" a screen registers, the screens that host the dialogs.
 */
public class WebScreensTest extends AppTest {

    /**
     * A link with a url relative to the bundled pages and a params object; the screens are
     * expected to load it as PAGE_URL and to hand {"id":"g7"} to the bridge as user data.
     */
    static final String PAGE = "{\"url\":\"index/index.html#/goods\",\"params\":{\"id\":\"g7\"}}";
    /**
     * PAGE's url put under the local_bundle asset folder, with its #/goods fragment kept.
     */
    static final String PAGE_URL = "file:///android_asset/local_bundle/index/index.html#/goods";

    /** The screen the link is dispatched from. */
    FragmentActivity below;

    /**
     * Before each test both DataManager flags are set back to false, so every test starts with the
     * same window-closed and music-playing state.
     */
    @Before
    public void setUp() {
        DataManager.getInstance().setWindowClosed(false);
        DataManager.getInstance().setMusicPlaying(false);
        // setup() takes the host through create, start and resume, so it is a running screen that
        // can start others.
        below = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** Dispatches the link as the app does and starts the screen it opens, once its page is asked for. */
    @SuppressWarnings("unchecked")
    <T extends BaseWebActivity> ActivityController<T> dispatch(Activity from, String link, int type) throws Exception {
        // Order matters: the intent is sent first, launchNext then builds the activity it asked
        // for, and the controller is returned only once the WebView has a non-javascript URL
        // recorded (limit 5000 passed to idleUntil). Callers can then assert on the first load.
        IntentUtil.dispatchIntent(from, link, type);
        ActivityController<T> screen = launchNext();
        idleUntil(() -> !pages(screen.get().webView).isEmpty(), 5000);
        return screen;
    }

    /** The pages (not javascript: calls) a WebView was asked to load. */
    static List<String> pages(WebView webView) {
        List<String> pages = new ArrayList<>();
        // Shadow.extract returns the shadow on this WebView, and the cast needs it to be a
        // PageCalls. URLs keep their recorded order; a screen that loaded PAGE and then ran
        // callbacks gives just [PAGE_URL].
        for (String url : ((PageCalls) Shadow.extract(webView)).urls) {
            if (!url.startsWith("javascript:")) pages.add(url);
        }
        return pages;
    }

    /** Runs what the screens posted (the title-bar tasks wait up to 150 ms). */
    static void idle() {
        // Task by task with the clock moving on, so the pull-to-refresh scroller (which posts
        // itself until its time is up) ends as on a device.
        org.robolectric.shadows.ShadowLooper looper = shadowOf(android.os.Looper.getMainLooper());
        // 200 rounds, each running at most one due task and then moving the clock 5 ms, cover 1000
        // ms, well past the 150 ms the title-bar tasks wait. A delayed task runs only once the
        // clock reaches it. Anything due later, or more tasks than rounds, stays queued.
        for (int i = 0; i < 200; i++) {
            if (!looper.isIdle()) looper.runOneTask();
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(5));
        }
    }

    /**
     * The type comes from the caller's assignment, so no cast is written at the call site; a wrong
     * type fails there with ClassCastException, and an unknown id gives null.
     */
    static <V extends View> V view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    // ------------------------------------------------------------------ screens by dispatch

    @Test
    public void type0OpensWebActivityWithTheBundlePageAndPlainTitle() throws Exception {
        // Type 0 loads exactly one page, the bundled one, in display mode 0, with the link's
        // params as the bridge's user data and the progress bar shown.
        WebActivity web = this.<WebActivity>dispatch(below, PAGE, 0).get();
        assertEquals(List.of(PAGE_URL), pages(web.webView));
        assertEquals(0, web.displayMode);
        assertEquals("{\"id\":\"g7\"}", page(web.webView).getUserData());
        assertEquals(View.VISIBLE, web.progressBar.getVisibility());
    }

    @Test
    public void type0WithANullLinkStillOpensTheScreen() throws Exception {
        // The four-letter string "null" is dispatched, not a null reference; the screen only has
        // to survive it once its posted work has run.
        IntentUtil.dispatchIntent(below, "null", 0);
        WebActivity web = (WebActivity) launchNext().get();
        idle();
        assertFalse(web.isFinishing());
    }

    @Test
    public void type2OpensWebActivityWithTransparentTitle() throws Exception {
        // Type 2 gives display mode 1: no progress bar, and the content is resized by the keyboard
        // workaround.
        WebActivity web = this.<WebActivity>dispatch(below, PAGE, 2).get();
        assertEquals(List.of(PAGE_URL), pages(web.webView));
        assertEquals(1, web.displayMode);
        assertEquals(View.GONE, web.progressBar.getVisibility());
        assertTrue(keyboardWorkaroundSized(web));
    }

    /** Mode 1 pages have the keyboard workaround, which sizes the content to the visible frame. */
    static boolean keyboardWorkaroundSized(Activity activity) {
        // Looks at the first child of the android.R.id.content frame. A fixed positive height
        // counts as sized; MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative and count as not
        // sized.
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        return content.getChildAt(0).getLayoutParams().height > 0;
    }

    @Test
    public void searchModeSendsTheSearchTextFromTheScanIcon() throws Exception {
        // The launch and the wait for the first page are written out here instead of going through
        // dispatch.
        IntentUtil.openWebActivityWithParam(below, PAGE, 2);
        WebActivity web = (WebActivity) launchNext().get();
        idleUntil(() -> !pages(web.webView).isEmpty(), 5000);
        TextView search = view(web, R.id.et_shopping_search);
        assertEquals(View.VISIBLE, search.getVisibility());
        // With text in the field, a tap on iv_scan must reach the page as searchTextCallBack with
        // the text quoted, e.g. "tea" gives searchTextCallBack("tea").
        search.setText("tea");
        view(web, R.id.iv_scan).performClick();
        idle();
        assertTrue(called(web.webView, "searchTextCallBack(\"tea\")"));
    }

    @Test
    public void searchFieldInsetFromTheScreenEdgeTellsItsIconsFromItsText() throws Exception {
        // The scan-icon tap below must start CaptureActivity straight away, so the camera
        // permission is granted first.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        IntentUtil.openWebActivityWithParam(below, PAGE, 2);
        WebActivity web = (WebActivity) launchNext().get();
        idleUntil(() -> !pages(web.webView).isEmpty(), 5000);
        SearchEditText search = view(web, R.id.et_shopping_search);
        Drawable icon = search.getCompoundDrawables()[2];
        // The right-hand drawable is put on the left as well, so the field has an icon at each end
        // with the text between them.
        search.setCompoundDrawablesWithIntrinsicBounds(icon, null, icon, null);
        // Padding of 200 moves the field away from the screen's left edge, so raw screen x and the
        // field's own x no longer match; each tap still has to land on the right part.
        web.titleContainer.setPadding(200, 0, 0, 0);
        idle();

        // Middle of the field is text, so nothing starts. Four pixels from the right edge is the
        // scan icon, which starts CaptureActivity. Four pixels from the left is the left icon,
        // after which the field has no focus.
        tap(search, search.getWidth() / 2); // the text
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
        tap(search, search.getWidth() - 4); // the scan icon
        assertEquals(CaptureActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        tap(search, 4); // the left icon
        assertFalse(search.hasFocus());
    }

    /** A tap at x in the view, dispatched from its window as the screen would, so raw x is the screen's. */
    static void tap(View view, int x) {
        int[] at = new int[2];
        // getLocationOnScreen gives the view's top-left on screen; adding x and half the height
        // puts the touch on the view's middle row. For a view at (200, 50) that is 40 high, x = 4
        // gives (204, 70).
        view.getLocationOnScreen(at);
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up share one time and go to the root view, so the touch is routed to the
            // view through the hierarchy, as on a device.
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + x, at[1] + view.getHeight() / 2f, 0));
        }
        // Runs the click work the touch handling posted.
        idle();
    }

    @Test
    public void webPageOpensThePluginPage() throws Exception {
        IntentUtil.openWebPage(below, "{\"webAppId\":\"shop\",\"webAppFragment\":\"/cart\",\"params\":{\"isTransWindows\":true}}");
        WebActivity web = (WebActivity) launchNext().get();
        idleUntil(() -> !pages(web.webView).isEmpty(), 5000);
        // The loaded URL is the failure message, so a mismatch shows what was loaded.
        assertTrue(pages(web.webView).get(0), pages(web.webView).get(0).matches("file://.*/shop/index\\.html#/cart"));
        assertEquals(1, web.displayMode);
        assertTrue(keyboardWorkaroundSized(web));
    }

    @Test
    public void type3OpensScanWebActivityWithTheRawUrl() throws Exception {
        // Type 3 loads the link as given, a URL on the test server, with no bundle prefix.
        String link = server.baseUrl() + "/scan/result?code=42";
        ScanWebActivity scan = this.<ScanWebActivity>dispatch(below, link, 3).get();
        assertEquals(List.of(link), pages(scan.webView));
    }

    @Test
    public void type1GoesThroughBlankActivityToThePlayerPage() throws Exception {
        IntentUtil.dispatchIntent(below, PAGE, 1);
        // Type 1 first starts a screen that finishes at once; the next launch is the player
        // screen.
        Activity blank = launchNext().get();
        assertTrue(blank.isFinishing());
        MusicNowingActivity player = (MusicNowingActivity) launchNext().get();
        idleUntil(() -> !pages(player.webView).isEmpty(), 5000);
        assertEquals(List.of(PAGE_URL), pages(player.webView));
        // The whole JSON link, not a page title, is what DataManager keeps as the page title.
        assertEquals(PAGE, DataManager.getInstance().getPageTitle());
    }

    @Test
    public void type1WithANullLinkStillOpensThePlayerPage() throws Exception {
        IntentUtil.dispatchIntent(below, "null", 1);
        // This first launch is the screen that finishes at once; it is not inspected here.
        launchNext();
        MusicNowingActivity player = (MusicNowingActivity) launchNext().get();
        assertFalse(player.isFinishing());
    }

    // ------------------------------------------------------------------ the page drives the title bar

    @Test
    public void pageSetsTheTitleBarAndItsTapsComeBack() throws Exception {
        WebActivity web = this.<WebActivity>dispatch(below, PAGE, 0).get();
        JavaScriptInterface bridge = page(web.webView);
        // Each bridge call's change to the title bar is only seen after idle() below runs the
        // posted tasks.
        bridge.navigationTitle("Goods");
        bridge.setRightText("Edit");
        bridge.showMessageIcon("3");
        bridge.showSignInIcon();
        bridge.showShareIcon();
        bridge.showCollectIcon(1);
        idle();
        assertEquals("Goods", ((TextView) view(web, R.id.tv_title)).getText().toString());
        assertEquals("3", ((TextView) view(web, R.id.tv_badge)).getText().toString());
        // Five taps on the bar. containsAll only asks that the five callbacks appear among the
        // recorded calls, so order and any extra calls do not matter.
        view(web, R.id.ll_banner_and_title_container).performClick();
        view(web, R.id.fl_right_area).performClick();
        view(web, R.id.iv_share).performClick();
        view(web, R.id.iv_close).performClick();
        view(web, R.id.iv_back).performClick();
        idle();
        // Unlike pages(), PageCalls.of gives every recorded URL, javascript: calls included.
        List<String> calls = PageCalls.of(web.webView);
        assertTrue(calls.toString(), calls.containsAll(List.of("javascript:textRightItemCallback()",
                "javascript:messageItemCallback()", "javascript:signInItemCallback()",
                "javascript:clickShareCallback()", "javascript:clickCollectCallback()")));
    }

    @Test
    public void pageShowsTheSearchIconAndItsTapComesBack() throws Exception {
        WebActivity web = this.<WebActivity>dispatch(below, PAGE, 0).get();
        // The search icon is shown in the iv_scan view, and a tap on it reports
        // clickSearchIconCallback().
        page(web.webView).showSearchIcon();
        idle();
        assertEquals(View.VISIBLE, view(web, R.id.iv_scan).getVisibility());
        view(web, R.id.iv_scan).performClick();
        idle();
        assertTrue(called(web.webView, "clickSearchIconCallback()"));
    }

    @Test
    public void rightItemWithoutATypeChangesNothing() throws Exception {
        WebActivity web = this.<WebActivity>dispatch(below, PAGE, 0).get();
        // The visibility before the call is kept, so the check holds whatever the bar showed
        // first. A right item with an icon but no type must leave the title area as it was.
        int shown = view(web, R.id.ll_banner_and_title_container).getVisibility();
        page(web.webView).showRightItem("{\"icon\":\"cart.png\"}");
        idle();
        assertEquals(shown, view(web, R.id.ll_banner_and_title_container).getVisibility());
    }

    @Test
    public void messageIconTapStillComesBackAfterThePageTitleArrives() throws Exception {
        WebActivity web = this.<WebActivity>dispatch(below, PAGE, 0).get();
        page(web.webView).showMessageIcon("1");
        idle();
        // The title arrives through the WebChromeClient after the message icon was set; a tap on
        // the right area must still report messageItemCallback().
        shadowOf(web.webView).getWebChromeClient().onReceivedTitle(web.webView, "Goods");
        view(web, R.id.fl_right_area).performClick();
        idle();
        assertTrue(called(web.webView, "messageItemCallback()"));
    }

    @Test
    public void pageRefreshStartsAndCompletes() throws Exception {
        WebActivity web = this.<WebActivity>dispatch(below, PAGE, 0).get();
        JavaScriptInterface bridge = page(web.webView);
        // The page takes over refresh first. startRefresh then both reports refreshCallBack() and
        // keeps the pull-to-refresh layout refreshing until the page calls refreshComplete.
        bridge.delegateRefreshEnable(true);
        bridge.startRefresh();
        idle();
        assertTrue(called(web.webView, "refreshCallBack()"));
        assertTrue(web.ptrLayout.isRefreshing());
        bridge.refreshComplete();
        idle();
        assertFalse(web.ptrLayout.isRefreshing());
    }

    @Test
    public void scanPageCompletesTheRefreshOfItsPage() throws Exception {
        ScanWebActivity scan = this.<ScanWebActivity>dispatch(below, server.baseUrl() + "/x", 3).get();
        in.srain.cube.views.ptr.PtrFrameLayout frame = scan.findViewById(R.id.base_layout);
        // The scan screen's base_layout is a PtrFrameLayout. The pull it starts must reach the
        // page as refreshCallBack(), and only the page's refreshComplete ends it.
        frame.autoRefresh(true); // the user pulls the page down
        idle();
        assertTrue(called(scan.webView, "refreshCallBack()"));
        page(scan.webView).refreshComplete();
        idle();
        assertFalse(frame.isRefreshing());
    }

    // ------------------------------------------------------------------ back and close

    @Test
    public void closedWindowHandsItsParamsToTheScreenBelow() throws Exception {
        ActivityController<WebActivity> first = dispatch(below, PAGE, 0);
        WebActivity upper = this.<WebActivity>dispatch(first.get(), PAGE, 0).get();
        // The lower screen is paused and stopped, as it would be under the upper one. It hears
        // nothing until it is restarted and resumed below.
        first.pause().stop();
        // The JSON is handed on as a quoted string: {"picked":3} reaches the lower page as
        // prevWindowsParams("{\"picked\":3}").
        page(upper.webView).closeWindow("{\"picked\":3}");
        idle();
        assertTrue(upper.isFinishing());
        first.restart().start().resume();
        idle();
        assertTrue(PageCalls.of(first.get().webView).toString(),
                called(first.get().webView, "prevWindowsParams(\"{\\\"picked\\\":3}\")"));
    }

    @Test
    public void backLeavesTheScreenAndTheScreenBelowHearsIt() throws Exception {
        ActivityController<WebActivity> first = dispatch(below, PAGE, 0);
        WebActivity upper = this.<WebActivity>dispatch(first.get(), PAGE, 0).get();
        first.pause().stop();
        // Back finishes the upper screen at once, and the lower page gets closeWindowsCallback()
        // and onResume() when it comes back.
        upper.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(upper.isFinishing());
        first.restart().start().resume();
        idle();
        assertTrue(called(first.get().webView, "closeWindowsCallback()"));
        assertTrue(called(first.get().webView, "onResume()"));
    }

    @Test
    public void forbiddenBackKeepsTheScreen() throws Exception {
        WebActivity web = this.<WebActivity>dispatch(below, PAGE, 0).get();
        // With back forbidden by the page, the back key leaves the screen open.
        page(web.webView).forbidBack(true);
        idle();
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(web.isFinishing());
    }

    @Test
    public void forbiddenBackLeavesOtherKeysToTheSystem() throws Exception {
        WebActivity web = this.<WebActivity>dispatch(below, PAGE, 0).get();
        page(web.webView).forbidBack(true);
        idle();
        // Only back is held: volume up gives false from onKeyDown, so the system still handles it.
        assertFalse(web.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void homeAndRecentKeysReachThePage() throws Exception {
        WebActivity web = this.<WebActivity>dispatch(below, PAGE, 0).get();
        for (String reason : new String[]{"homekey", "recentapps"}) {
            // ACTION_CLOSE_SYSTEM_DIALOGS with reason homekey or recentapps is what the system
            // sends for those keys. setPackage keeps the broadcast to this app, and each reason
            // has its own page callback.
            web.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason).setPackage(web.getPackageName()));
        }
        idle();
        assertTrue(called(web.webView, "reportHomePress()"));
        assertTrue(called(web.webView, "reportMenuPress()"));
    }

    @Test
    public void nonWebLinkOpensOutsideAndIsNotLoaded() throws Exception {
        WebActivity web = this.<WebActivity>dispatch(below, PAGE, 0).get();
        android.webkit.WebViewClient client = shadowOf(web.webView).getWebViewClient();
        // A server page gives false, so the WebView loads it itself. tel: gives true, and an
        // ACTION_VIEW intent with the same URI is started.
        assertFalse(client.shouldOverrideUrlLoading(web.webView, server.baseUrl() + "/next.html"));
        assertTrue(client.shouldOverrideUrlLoading(web.webView, "tel:12345"));
        Intent sent = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("tel:12345", sent.getDataString());
    }

    // ------------------------------------------------------------------ dialogs and web pop-ups

    @Test
    public void reportDialogAnswersComeBackToThePage() throws Exception {
        WebActivity web = this.<WebActivity>dispatch(below, PAGE, 0).get();
        // One JSON sets the title, the message and both button labels. The yes and no buttons use
        // the same ids as UpgradeDialog.
        String dialog = "{\"title\":\"Report\",\"message\":\"Send?\",\"yesLabel\":\"OK\",\"noLabel\":\"No\"}";
        page(web.webView).showDialog(dialog);
        idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        shown.findViewById(R.id.tv_update_yes).performClick();
        // The first dialog is answered yes, then a second one is shown and answered no. The first
        // must be closed by then, and each answer has its own page callback.
        page(web.webView).showDialog(dialog);
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_no).performClick();
        idle();
        assertFalse(shown.isShowing());
        assertTrue(called(web.webView, "reportDialogSure()"));
        assertTrue(called(web.webView, "reportDialogCancel()"));
    }

    @Test
    public void upgradeDialogAnswers() throws Exception {
        WebActivity web = this.<WebActivity>dispatch(below, PAGE, 0).get();
        List<String> answers = new ArrayList<>();
        // UpgradeDialog answers through its listener. The close_iv icon counts as no, and one
        // dialog shown twice gives the answers in order, yes then no.
        UpgradeDialog dialog = new UpgradeDialog(web);
        UpgradeDialog.onClickListener listener = new UpgradeDialog.onClickListener() {
            @Override public void onYes(android.content.DialogInterface d) { answers.add("yes"); }
            @Override public void onNo(android.content.DialogInterface d) { answers.add("no"); }
        };
        dialog.showDialogView("2.0", listener);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_update_yes).performClick();
        dialog.showDialogView("2.0", listener);
        dialog.findViewById(R.id.close_iv).performClick();
        idle();
        assertEquals(List.of("yes", "no"), answers);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void webDialogsShowTheirPageAndClose() throws Exception {
        WebActivity web = this.<WebActivity>dispatch(below, PAGE, 0).get();
        List<String> closed = new ArrayList<>();
        // The 0.75 and 0.55 are fractions that become the container's width and height through
        // DisplayUtils, as the next test shows.
        WebAdDialogFragment.show(web.getSupportFragmentManager(), "ad/index.html", 0, 0.75f, 0.55f,
                new WebAdDialogFragment.AdActionListener() {
                    @Override public void onClick(View view) { closed.add("click"); }
                    @Override public void onClose() { closed.add("close"); }
                });
        BrowserDialogFragment browser = new BrowserDialogFragment();
        // Each web dialog is given its page under EXTRA_BEAN and loads it under local_bundle.
        browser.setArguments(args("shop/index.html"));
        browser.show(web.getSupportFragmentManager(), "browser");
        NowingDialogFragment nowing = new NowingDialogFragment();
        nowing.setArguments(args("nowing/index.html"));
        nowing.show(web.getSupportFragmentManager(), "nowing");
        idle();
        // show adds the ad dialog under the tag "WebAdDialogFragment", so it is looked up by that
        // tag.
        WebAdDialogFragment ad = (WebAdDialogFragment) web.getSupportFragmentManager().findFragmentByTag("WebAdDialogFragment");
        assertEquals(List.of("file:///android_asset/local_bundle/shop/index.html"), pages(browser.webFragment.webView));
        assertEquals(List.of("file:///android_asset/local_bundle/nowing/index.html"), pages(nowing.webFragment.webView));
        for (DialogFragment dialog : new DialogFragment[]{ad, browser, nowing}) {
            assertTrue(dialog.getDialog().isShowing());
            // Each close button dismisses its dialog. Only the ad listener hears anything: onClose
            // once and never onClick, which gives ["close"].
            dialog.getView().findViewById(R.id.close_button).performClick();
        }
        idle();
        for (DialogFragment dialog : new DialogFragment[]{ad, browser, nowing}) {
            // Either no dialog or one not showing counts as closed.
            assertTrue(dialog.getDialog() == null || !dialog.getDialog().isShowing());
        }
        assertEquals(List.of("close"), closed);
        // The closed pages no longer hear the player's broadcasts.
        assertTrue(shadowOf(app()).getRegisteredReceivers().stream().noneMatch(r ->
                r.broadcastReceiver == browser.webFragment.lockScreenReceiver || r.broadcastReceiver == nowing.webFragment.lockScreenReceiver));
    }

    @Test
    public void webAdDialogKeepsItsSizeWhenRecreated() throws Exception {
        // DisplayUtils must be set up before show, because the container's size comes from it.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        DisplayUtils.getInstance().init(host.get()); // as the main screen does at start
        WebAdDialogFragment.show(host.get().getSupportFragmentManager(), "ad/index.html", 0, 0.9f, 0.3f, null);
        idle();
        host.recreate();
        idle();
        WebAdDialogFragment ad = (WebAdDialogFragment) host.get().getSupportFragmentManager().findFragmentByTag("WebAdDialogFragment");
        // After recreate, the restored fragment keeps the container at 0.9 of the short side wide
        // and 0.3 of the long side high, computed by the same DisplayUtils calls.
        assertEquals(DisplayUtils.getInstance().getShortSidePercent(0.9f), ad.container.getLayoutParams().width);
        assertEquals(DisplayUtils.getInstance().getLongSidePercent(0.3f), ad.container.getLayoutParams().height);
    }

    @Test
    public void webPopupShowsItsPageAndClosesOnTap() throws Exception {
        WebActivity web = this.<WebActivity>dispatch(below, PAGE, 0).get();
        WebViewPopupInfo info = new WebViewPopupInfo();
        info.type = "3";
        info.link = "menu/index.html";
        // Type "3" with a relative link shows the page in a BaseWebFragment added under the tag
        // "container_framelayout", loaded from local_bundle.
        WebViewPopupWindow popup = new WebViewPopupWindow(web, info);
        popup.show(web.titleContainer);
        idle();
        assertTrue(popup.isShowing());
        BaseWebFragment fragment = (BaseWebFragment) web.getSupportFragmentManager().findFragmentByTag("container_framelayout");
        assertEquals(List.of("file:///android_asset/local_bundle/menu/index.html"), pages(fragment.webView));
        // A tap on the popupll panel dismisses the pop-up.
        popup.getContentView().findViewById(R.id.popupll).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void bottomWebPopupFillsTheWidthUnderATopMargin() throws Exception {
        WebActivity web = this.<WebActivity>dispatch(below, PAGE, 0).get();
        WebViewPopupInfo info = new WebViewPopupInfo();
        info.type = "3";
        info.link = "menu/index.html";
        // The size is given as 1080 by 1920 and the content is measured and laid out to exactly
        // that.
        View content = new WebViewPopupWindow(web, 1080, 1920, info).getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 1080, 1920);
        View panel = content.findViewById(R.id.popupll);
        // The panel spans the full 1080 width and reaches the bottom at 1920, but starts 672 down,
        // leaving it 1248 high.
        assertEquals(List.of(0, 672, 1080, 1920), List.of(panel.getLeft(), panel.getTop(), panel.getRight(), panel.getBottom()));
    }

    @Test
    public void pageTitleShowsInAWebFragment() throws Exception {
        WebActivity web = this.<WebActivity>dispatch(below, PAGE, 0).get();
        BrowserDialogFragment browser = new BrowserDialogFragment();
        browser.setArguments(args("shop/index.html"));
        browser.show(web.getSupportFragmentManager(), "browser");
        idle();
        // In a web dialog the page title goes to the fragment's CommonTitleFragment, which must
        // show it.
        page(browser.webFragment.webView).navigationTitle("Shop");
        idle();
        TextView title = browser.webFragment.titleFragment.getView().findViewById(R.id.tv_title);
        assertEquals("Shop", title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
    }

    @Test
    public void titleSetBeforeTheBarIsShownAppears() throws Exception {
        CommonTitleFragment titleFragment = CommonTitleFragment.newInstance();
        // The title is set before the fragment has a view. commitNow creates the view at once, and
        // the kept title must appear in tv_title and be visible.
        titleFragment.setTitle("Shop");
        below.getSupportFragmentManager().beginTransaction().add(android.R.id.content, titleFragment).commitNow();
        TextView title = titleFragment.getView().findViewById(R.id.tv_title);
        assertEquals("Shop", title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
    }

    static android.os.Bundle args(String url) {
        // The web dialog fragments read their page from EXTRA_BEAN as a path relative to
        // local_bundle.
        android.os.Bundle args = new android.os.Bundle();
        args.putString("EXTRA_BEAN", url);
        return args;
    }
}
