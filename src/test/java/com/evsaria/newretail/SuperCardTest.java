/*
 * Robolectric tests of the SuperCard SDK page and its native_sup bridge. They cover member session
 * calls against the server, sign-in through Google, Facebook and ShareSDK, WeChat and PayPal pay
 * results, and the share pop-up. Most tests open the SDK's login page with loginPage(), fetch its
 * bridge object from the page's WebView, and call bridge methods as page script would. They then
 * read back the javascript: calls recorded on a WebView through PageCalls, filtered by calls().
 * Results of screens started for result are fed back by hand with receiveResult. signOut runs
 * after each test so that session state does not carry into the next.
 */
package com.evsaria.newretail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.sharesdk.framework.ShareSDK;

import com.evsaria.newretail.Activity.MainActivity;
import com.evsaria.newretail.adapter.base.BaseRecycleAdapter;
import com.evsaria.newretail.view.SharePopWindow;
import com.evsaria.newretail.wxapi.WXPayEntryActivity;
import com.evsaria.supercard.sdk.ApiProvider;
import com.evsaria.supercard.sdk.SupercardSDK;
import com.evsaria.supercard.sdk.activity.JavaScriptInterface;
import com.evsaria.supercard.sdk.activity.SuperCardWebActivity;
import com.evsaria.supercard.sdk.manager.DialogManager;
import com.evsaria.supercard.sdk.net.HttpManager;
import com.evsaria.supercard.sdk.utils.OpenUtil;
import com.evsaria.supercard.sdk.utils.WebViewSettingHelper;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.JsonObject;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.util2.StoragePaths;
import standin.StandInServer;

/** The SuperCard SDK pages and member calls, Google and Facebook sign-in, WeChat and PayPal pay, share. */
public class SuperCardTest extends AppTest {

    static final String SESSION = "member-session-1"; // src/test/resources/standin/members/
    /**
     * Built from SESSION so the JSON and the bare value always agree.
     */
    static final String SESSION_JSON = "{\"session\":\"" + SESSION + "\",\"expireAt\":4102444800000}";

    @After
    public void signOut() {
        // Clearing both keeps one test's sign-in and logout from showing up in the next test.
        FirebaseAuth.setTestUser(null);
        server.loggedOut.remove(SESSION);
    }

    static SuperCardWebActivity loginPage() {
        // The operate extra "login" selects the page the SDK activity opens.
        Intent intent = new Intent(app(), SuperCardWebActivity.class).putExtra("operate", "login");
        return Robolectric.buildActivity(SuperCardWebActivity.class, intent).setup().get();
    }

    static WebView pageWebView(SuperCardWebActivity page) {
        // The WebView id comes from the SDK's own R, not the app's.
        return page.findViewById(com.evsaria.supercard.sdk.R.id.supercard_webview);
    }

    /**
     * Keeps, in order, the recorded javascript: calls of one function only. The "(" after the name
     * keeps payResult from matching a longer name such as payResultX.
     */
    static List<String> calls(WebView webView, String function) {
        List<String> found = new ArrayList<>();
        for (String call : PageCalls.of(webView)) {
            if (call.startsWith("javascript:" + function + "(")) found.add(call);
        }
        return found;
    }

    @Test
    public void loginPageResultReachesTheTabPageThroughMain() throws Exception {
        MainActivity main = BridgeTest.startMain().get();
        WebView tab = current(main).getWebView();
        com.evsaria.newretail.js.JavaScriptInterface hostBridge = page(tab);
        // The tab page asks for login, and MainActivity starts the SDK page for result with
        // request code 8002.
        hostBridge.showLogin();
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(8002, request.requestCode);
        Intent started = request.intent;
        SuperCardWebActivity page = Robolectric.buildActivity(SuperCardWebActivity.class, started).setup().get();
        // PageCalls records the urls loaded, so the login route on the server must be among them.
        assertTrue(((PageCalls) Shadow.extract(pageWebView(page))).urls.contains(server.baseUrl() + "ssoWap/#/login"));

        // Requests made earlier are skipped, so only the member lookup caused by this answer is
        // checked.
        int asked = server.requests.size();
        String data = "{\"code\":0,\"message\":\"ok\",\"data\":{\"session\":" + SESSION_JSON + "}}";
        ((JavaScriptInterface) bridge(pageWebView(page), "native_sup")).finishAndReturn(data);

        // After finishAndReturn the page is finishing, the session is stored, and the member has
        // been looked up on the server.
        assertTrue(page.isFinishing());
        assertEquals(SESSION, SupercardSDK.getMemberSession(app()).getSession());
        assertTrue(server.requests.subList(asked, server.requests.size()).contains("POST /open/member/app/getByMemberSession"));
        // The page's result is passed to MainActivity by hand, as the framework would. The tab
        // then gets the raw answer wrapped in supercardCallback in single quotes.
        shadowOf(main).receiveResult(started, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals(List.of("javascript:supercardCallback('" + data + "')"), calls(tab, "supercardCallback"));

        // a page closed without a result: the tab page is told its window closed
        hostBridge.showPage("bindEmail");
        // The bindEmail page is started the same way and is taken from the next start for result.
        request = shadowOf(main).getNextStartedActivityForResult();
        page = Robolectric.buildActivity(SuperCardWebActivity.class, request.intent).setup().get();
        ((JavaScriptInterface) bridge(pageWebView(page), "native_sup")).cancelAndReturn();
        // A cancelled page's result still goes back, and the tab must then get
        // closeWindowsCallback within 5 s.
        shadowOf(main).receiveResult(request.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        idleUntil(() -> !calls(tab, "closeWindowsCallback").isEmpty(), 5000);
    }

    @Test
    public void memberCallsAreSignedAndABadSignatureIsRefused() throws Exception {
        SuperCardWebActivity page = loginPage();
        JavaScriptInterface sup = (JavaScriptInterface) bridge(pageWebView(page), "native_sup");
        assertTrue(sup.getInfo().contains("\"code\":\"401\"")); // no session yet: not asked

        // After setSession, getInfo asks the server and returns code 0 with the member's nickName.
        sup.setSession(SESSION_JSON);
        String info = sup.getInfo();
        assertTrue(info, info.contains("\"code\":\"0\"") && info.contains("\"nickName\":\"Ann\""));
        // The QR code call must also succeed with the stored session.
        assertEquals("0", SupercardSDK.getQrCode(page, null, 0).getCode());

        // a bad signature is refused, with the code in the error body
        JsonObject data = new JsonObject();
        data.addProperty("memberSession", SESSION);
        assertEquals("403", OpenUtil.sendRequest(ApiProvider.API_GET_INFO, "local-bs-key", "not-the-secret", "MD5",
                app().getPackageName(), data).getCode());

        // Logout must report success, reach the server with this session, and clear the stored
        // session.
        assertTrue(SupercardSDK.logout(page));
        assertTrue(server.loggedOut.contains(SESSION));
        assertNull(SupercardSDK.getMemberSession(page));
    }

    @Test
    public void memberSessionStaysOutOfTheLog() throws Exception {
        JavaScriptInterface sup = (JavaScriptInterface) bridge(pageWebView(loginPage()), "native_sup");
        sup.setSession(SESSION_JSON);
        // The session is really in use here, so its absence from every log line below shows
        // something.
        assertTrue(sup.getInfo().contains(SESSION));
        // ShadowLog holds everything logged through android.util.Log during this test.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.tag + ": " + item.msg, item.msg.contains(SESSION));
        }
    }

    @Test
    public void failedRequestsStillAnswerTheCaller() throws Exception {
        loginPage();
        // the server fails with a plain-text error page: its status stands in for the code
        assertEquals("500", OpenUtil.sendRequest(ApiProvider.API_GET_INFO, StandInServer.resource("supercard_bs_key"),
                StandInServer.resource("supercard_secret"), "MD5", app().getPackageName(), null).getCode());

        // a server that cannot be reached: the error listener is told
        List<String> errors = new ArrayList<>();
        // Nothing is expected to listen on port 1 of localhost. The success callback fails the
        // test if it runs, and the error callback adds to the list.
        HttpManager.instance().submitStringQueryRequest("http://127.0.0.1:1/", RequestBody.create(null, "q=1"),
                body -> fail(body), errors::add);
        // The count is checked right after the call with no waiting, so the error must have been
        // delivered within the call.
        assertEquals(1, errors.size());
    }

    @Test
    public void googleSignInCancelledThenWithAnAccount() throws Exception {
        SuperCardWebActivity page = loginPage();
        WebView webView = pageWebView(page);
        JavaScriptInterface sup = (JavaScriptInterface) bridge(webView, "native_sup");

        // "google" starts the sign-in screen for result with request code 60001.
        sup.authentication("google");
        IntentForResult signIn = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(60001, signIn.requestCode);
        // A cancelled sign-in is answered with result "1". The quotes are escaped because the JSON
        // is passed inside a JavaScript string.
        shadowOf(page).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        idleUntil(() -> calls(webView, "authenticationResult").size() == 1, 5000);
        assertTrue(calls(webView, "authenticationResult").get(0).contains("\\\"result\\\":\\\"1\\\""));

        // A Firebase test user lets the second attempt end with a signed-in user.
        FirebaseAuth.setTestUser(new FirebaseUser("firebase-uid-1", "Ann", "ann@mail.example", null));
        sup.authentication("google");
        signIn = shadowOf(page).getNextStartedActivityForResult();
        // An account with token id-token-1 is built from JSON with zab and returned in the
        // googleSignInAccount extra, the way the sign-in screen answers.
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"id\":\"google-1\",\"tokenId\":\"id-token-1\","
                + "\"email\":\"ann@mail.example\",\"displayName\":\"Ann\",\"expirationTime\":\"4102444800\","
                + "\"obfuscatedIdentifier\":\"o1\",\"grantedScopes\":[]}");
        Intent answer = new Intent().putExtra("googleSignInAccount", account);
        shadowOf(page).receiveResult(signIn.intent, Activity.RESULT_OK, answer);
        idleUntil(() -> calls(webView, "authenticationResult").size() == 2, 5000);
        String result = calls(webView, "authenticationResult").get(1);
        // Success is result "0" and carries both the Firebase uid and the Google id token.
        assertTrue(result, result.contains("\\\"result\\\":\\\"0\\\"") && result.contains("firebase-uid-1")
                && result.contains("id-token-1"));
    }

    @Test
    public void facebookSignInCancelledReachesThePage() throws Exception {
        SuperCardWebActivity page = loginPage();
        WebView webView = pageWebView(page);
        ((JavaScriptInterface) bridge(webView, "native_sup")).authentication("facebook");
        IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
        // Facebook login is started for result with 64206; a cancel answers result "2" and names
        // Facebook.
        assertEquals(64206, login.requestCode);
        shadowOf(page).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        idleUntil(() -> !calls(webView, "authenticationResult").isEmpty(), 5000);
        String result = calls(webView, "authenticationResult").get(0);
        assertTrue(result, result.contains("Facebook") && result.contains("\\\"result\\\":\\\"2\\\""));
    }

    @Test
    public void tabPageSignInThroughShareSdkAnswersCancelled() throws Exception {
        WebView tab = current(BridgeTest.startMain().get()).getWebView();
        // The tab bridge goes through ShareSDK, which answers here as for a cancel, so the page
        // gets result "2".
        page(tab).authentication("Facebook");
        idleUntil(() -> !calls(tab, "authenticationResult").isEmpty(), 5000);
        assertTrue(calls(tab, "authenticationResult").get(0).contains("\\\"result\\\":\\\"2\\\""));
    }

    @Test
    public void mainScreenSignInButtonsReachTheirSignIns() throws Exception {
        MainActivity main = BridgeTest.startMain().get();
        View screen = main.getWindow().getDecorView();
        withText(screen, "Facebook login").performClick(); // ShareSDK answers as for a user who cancels
        ShadowLooper.idleMainLooper();
        // ShareSDK's cancel shows as a toast with this fixed text.
        assertEquals("\u53d6\u6d88\u6388\u67431", ShadowToast.getTextOfLatestToast());

        HashMap<String, Object> user = new HashMap<>();
        user.put("userID", "wx-open-1");
        user.put("nickname", "Ann");
        // The next ShareSDK answer is a user map, so WeChat login succeeds, and MainActivity logs
        // the result with userId taken from userID.
        ShareSDK.setNextAnswer(user, null);
        withText(screen, "WeChat login").performClick();
        ShadowLooper.idleMainLooper();
        // One matching MainActivity log line is enough; |= keeps the hit once it is found.
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivity")) {
            logged |= item.msg.startsWith("result : ") && item.msg.contains("\"userId\":\"wx-open-1\"");
        }
        assertTrue(logged);

        withText(screen, "Login").performClick();
        assertEquals(6, shadowOf(main).getNextStartedActivityForResult().requestCode); // Google's sign-in
    }

    @Test
    public void loginPageKeepsItsLinksTitleAndAnswer() throws Exception {
        SuperCardWebActivity page = loginPage();
        WebView webView = pageWebView(page);
        JavaScriptInterface sup = (JavaScriptInterface) bridge(webView, "native_sup");

        // outside links go to the browser, the SSO site's own stay in the page
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // True means the WebView does not load the link itself; the outside link is sent on as a
        // VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://elsewhere.example/terms"));
        Intent browser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://elsewhere.example/terms", browser.getDataString());
        // A link on the server's ssoWap site is left to the WebView, so nothing is started.
        client.shouldOverrideUrlLoading(webView, server.baseUrl() + "ssoWap/#/bindPhone");
        assertNull(shadowOf(app()).getNextStartedActivity());

        // the page sets the title from the bridge thread
        Throwable[] failed = {null};
        // setSsoTitle is called off the main thread, as a JavaScript bridge call would be. Any
        // exception is kept and checked after join.
        Thread bridgeThread = new Thread(() -> {
            try {
                sup.setSsoTitle("Sign in");
            } catch (Throwable e) {
                failed[0] = e;
            }
        });
        bridgeThread.start();
        bridgeThread.join();
        TextView title = page.findViewById(com.evsaria.supercard.sdk.R.id.text_title);
        // The title is set only once the main looper runs, so the test waits for it instead of
        // reading it right away.
        idleUntil(() -> "Sign in".contentEquals(title.getText()), 5000);
        assertNull(failed[0]);

        // a session the member server refuses: the page's answer is still returned
        sup.finishAndReturn("{\"code\":0,\"message\":\"ok\",\"data\":{\"session\":{\"session\":\"unknown\",\"expireAt\":1}}}");
        // Even when the server refuses the session, the page finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void sdkPageClientHandsOtherSchemesToTheirApps() throws Exception {
        SuperCardWebActivity page = loginPage();
        WebView webView = pageWebView(page);
        // The SDK's own client, built directly, not the one set on the WebView.
        WebViewClient client = new WebViewSettingHelper(webView, page).new MyWebViewClient();
        // A tel: link is handled by starting another app with the link as its data.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:85200000000"));
        assertEquals("tel:85200000000", shadowOf(app()).getNextStartedActivity().getDataString());
    }

    @Test
    public void fileInputAnsweredOnceWhenItsSheetIsUsedAgain() throws Exception {
        SuperCardWebActivity page = loginPage();
        List<Uri[]> chosen = new ArrayList<>();
        // The picker is closed without a choice, then the choose sheet is shown again and
        // cancelled. The file input callback must still be answered once, not twice.
        MediaTest.chooseFileFromPicker(page, pageWebView(page), null, chosen); // picker closed without a choice
        page.getPhotoManage().showChooseDialog(null);
        MediaTest.tapInLatestDialog("\u53d6\u6d88"); // Cancel
        MediaTest.assertAnsweredOnce(chosen);
    }

    @Test
    public void sdkDialogsKeepTheirDialogAndMessageLinks() throws Exception {
        SuperCardWebActivity page = loginPage();
        DialogManager reused = new DialogManager(page, false);
        // A second showProgressDialog on the same manager must reuse the dialog shown first
        // instead of opening another.
        reused.showProgressDialog(page, "Loading");
        Dialog progress = ShadowDialog.getLatestDialog();
        reused.showProgressDialog(page, "Saving");
        assertSame(progress, ShadowDialog.getLatestDialog());

        // HTML in the message must become one clickable link span that keeps the href given.
        new DialogManager(page, true).showOkDialog("Read the <a href=\"https://terms.example/\">terms</a>", true, null, true);
        TextView message = ShadowDialog.getLatestDialog().findViewById(com.evsaria.supercard.sdk.R.id.tv_msg);
        URLSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertEquals("https://terms.example/", links[0].getURL());
    }

    @Test
    public void fileProviderAuthorityIsKeptWhenTheFolderCannotBeMade() throws Exception {
        // A plain file named blocker sits where the folder has to go, so creating blocker/images
        // cannot succeed.
        File blocker = new File(Environment.getExternalStorageDirectory(), "blocker");
        blocker.getParentFile().mkdirs();
        assertTrue(blocker.createNewFile());
        try {
            SupercardSDK.setFileDir(app(), "blocker/images", "test.fileProvider");
            // The authority passed in must be kept even though the folder could not be made.
            assertEquals("test.fileProvider", SupercardSDK.getFileProvider());
        } finally {
            // Restored to the app's own folder and authority, which SupercardSDK keeps for later
            // tests.
            SupercardSDK.setFileDir(app(), StoragePaths.imageDir, "com.evsaria.newretail.fileProvider");
        }
    }

    @Test
    public void weChatPayFailsWithoutWeChatAndWeChatsAnswerReachesThePage() throws Exception {
        MainActivity main = BridgeTest.startMain().get();
        WebView tab = current(main).getWebView();
        // With WeChat not installed, the pay attempt fails at once, and payResult reports result
        // "1" with the page's orderId.
        page(tab).pay("{\"payType\":\"wechat\","
                + "\"payloadBean\":{\"orderId\":\"order-7\",\"prepayid\":\"wx-prepay-1\",\"partnerid\":\"1900\"}}");
        idleUntil(() -> !calls(tab, "payResult").isEmpty(), 5000);
        String result = calls(tab, "payResult").get(0).replace("\\\"", "\"");
        assertTrue(result, result.contains("\"type\":\"wechat\"") && result.contains("\"result\":\"1\"")
                && result.contains("\"orderId\":\"order-7\""));

        // WeChat's answer to the app, as WeChat sends it: a pay response the user did not pay
        PayResp resp = new PayResp();
        // A cancelled pay response is packed into a bundle and sent to WXPayEntryActivity through
        // MMessageActV2, as WeChat would send it.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token"); // WeChat's own mark
        MMessageActV2.send(app(), args);

        // The entry activity handles the response and finishes itself; the tab then gets a second
        // payResult with result "2".
        Activity entry = launchNext().get();
        assertTrue(entry.isFinishing());
        idleUntil(() -> calls(tab, "payResult").size() == 2, 5000);
        assertTrue(calls(tab, "payResult").get(1).contains("\\\"result\\\":\\\"2\\\""));
    }

    @Test
    public void payPalPaymentsLeftUnpaidReachThePageWithTheirOwnOrder() throws Exception {
        MainActivity main = BridgeTest.startMain().get();
        WebView tab = current(main).getWebView();
        page(tab).pay("{\"payType\":\"paypal\",\"payloadBean\":{\"orderId\":\"order-8\",\"name\":\"Book\","
                + "\"currency\":\"USD\",\"price\":\"0.01\",\"quantity\":1,\"Sku\":\"b1\"}}");
        ShadowLooper.idleMainLooper();
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The page's PayPal payment starts PaymentActivity for result.
        assertEquals(PaymentActivity.class.getName(), request.intent.getComponent().getClassName());
        // PayPal's service, started as the system starts it, takes the app's settings
        Robolectric.buildService(PayPalService.class, ServerJobsTest.awaitService(PayPalService.class)).create().startCommand(0, 1);

        // PayPal's screen closed without paying
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        // A cancel from PayPal's screen reaches the page as result "2" with the page's own
        // order-8.
        idleUntil(() -> !calls(tab, "payResult").isEmpty(), 5000);
        String result = calls(tab, "payResult").get(0).replace("\\\"", "\"");
        assertTrue(result, result.contains("\"type\":\"paypal\"") && result.contains("\"result\":\"2\"")
                && result.contains("\"orderId\":\"order-8\""));

        // MainActivity's PayPal button: its result carries no page order
        withText(main.getWindow().getDecorView(), "PayPal").performClick();
        // MainActivity's own PayPal button has no page order, so the second result must not
        // mention order-8 from the first.
        request = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        idleUntil(() -> calls(tab, "payResult").size() == 2, 5000);
        result = calls(tab, "payResult").get(1);
        assertTrue(result, result.contains("\\\"result\\\":\\\"2\\\"") && !result.contains("order-8"));
    }

    @Test
    public void shareToWhatsAppOpensWhatsApp() throws Exception {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // WhatsApp is installed in the shadow package manager so the share item finds it.
        shadowOf(app().getPackageManager()).installPackage(whatsApp);
        shareGridOfMain().getChildAt(0).performClick(); // WhatsApp, the first item

        Intent sent = shadowOf(app()).getNextStartedActivity();
        assertNotNull(sent);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The send goes to WhatsApp's package, and its text ends with two spaces followed by the
        // shared link.
        assertEquals("com.whatsapp", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("  https://www.jianshu.com/p/8e37e9cf20a5"));
        // Choosing a platform also closes the pop-up.
        assertFalse(shadowOf(app()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void imageSharedToWhatsAppGoesAsTheImage() throws Exception {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app().getPackageManager()).installPackage(whatsApp);
        Field cache = FileProvider.class.getDeclaredField("sCache"); // folders of earlier tests
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        MainActivity main = BridgeTest.startMain().get();
        SharePopWindow window = new SharePopWindow(main);
        // Given a file path, the pop-up shares that file as an image.
        window.share(new File(app().getCacheDir(), "photo.png").getPath());
        window.show(main.getWindow().getDecorView());
        RecyclerView grid = window.getContentView().findViewById(R.id.rv);
        // The grid is measured and laid out by hand at 1080 px wide so its item views exist and
        // can be clicked.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        // Starts made before the click are cleared, so the next started activity is the share
        // itself.
        shadowOf(app()).clearNextStartedActivities();
        grid.getChildAt(0).performClick(); // WhatsApp

        Intent sent = shadowOf(app()).getNextStartedActivity();
        assertEquals("image/*", sent.getType());
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertFalse(sent.getStringExtra(Intent.EXTRA_TEXT).contains("null"));
    }

    @Test
    public void shareGridKeepsItsItemsWhenGivenItsOwnListAgain() throws Exception {
        BaseRecycleAdapter adapter = (BaseRecycleAdapter) shareGridOfMain().getAdapter();
        // Passing the adapter's own list back in must not empty it; the grid keeps its three
        // items.
        adapter.update(adapter.getData());
        assertEquals(3, adapter.getItemCount());
    }

    @Test
    public void copyLinkLeavesTheSharedLinkOnTheClipboard() throws Exception {
        shareGridOfMain().getChildAt(2).performClick(); // Copy link, the third item

        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard's first item must be exactly the shared link.
        assertEquals("https://www.jianshu.com/p/8e37e9cf20a5", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** MainActivity's Share button, then the pop-up's grid of platforms laid out. */
    private static RecyclerView shareGridOfMain() throws Exception {
        MainActivity main = BridgeTest.startMain().get();
        // Starts made while the main screen came up are cleared, so tests read only the share's
        // own start.
        shadowOf(app()).clearNextStartedActivities();
        withText(main.getWindow().getDecorView(), "Share").performClick();
        // The pop-up is the latest PopupWindow the app showed, and its rv is the grid of
        // platforms.
        RecyclerView grid = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.rv);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        return grid;
    }
}
