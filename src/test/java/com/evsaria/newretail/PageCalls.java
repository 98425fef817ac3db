/*
 * Records every URL a WebView is asked to load, so tests can read back the javascript: calls the
 * app makes into a page. Both loadUrl overloads end in the two-argument one, which appends the URL
 * before passing it on, and of() filters that list down to the calls.
 */
package com.evsaria.newretail;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView, keeping every URL it was asked to load (the page calls among them). */
@Implements(WebView.class)
public class PageCalls extends ShadowWebView {

    /**
     * Kept per WebView shadow, in load order, and never cleared.
     */
    public final List<String> urls = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url); // ShadowWebView hands it on to loadUrl(url, null), which keeps it
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        urls.add(url);
        super.loadUrl(url, headers);
    }

    /** The {@code javascript:} calls made into the page of this WebView so far. */
    public static List<String> of(WebView webView) {
        // A new list is built on each call, so a snapshot held by a caller does not grow.
        List<String> calls = new ArrayList<>();
        for (String url : ((PageCalls) Shadow.extract(webView)).urls) {
            if (url.startsWith("javascript:")) calls.add(url);
        }
        return calls;
    }
}
