/*
 * Web page fragment built on BaseWebFragment. newInstance stores the URL under "WEB_URL", and
 * onNavigationBack steps the web view back one page when it can.
 */
package com.evsaria.newretail.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;

import androidx.annotation.Nullable;

public class CommomWebViewFragment extends BaseWebFragment {

    public final String logTag;


    /**
     * The tag is fixed here, so every instance logs under the same name.
     */
    public CommomWebViewFragment() {
        logTag = "MainWebViewFragment";
    }

    public static CommomWebViewFragment newInstance(String url) {
        CommomWebViewFragment fragment = new CommomWebViewFragment();
        Bundle args = new Bundle();
        args.putString("WEB_URL", url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Goes back only when a page is loaded, canGoBack is true and the history index is at least 1.
     * For example, on the first entry (index 0) nothing happens.
     */
    @Override
    public void onNavigationBack() {
        if (!TextUtils.isEmpty(webView.getUrl())) {
            if (webView.canGoBack()) {
                WebBackForwardList webBackForwardList = webView.copyBackForwardList();
                if (webBackForwardList != null && webBackForwardList.getCurrentIndex() >= 1) {
                    webView.goBack();
                }
            }
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
