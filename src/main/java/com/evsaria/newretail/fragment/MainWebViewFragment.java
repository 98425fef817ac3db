/*
 * Hosts the main web page on top of BaseWebFragment and logs several lifecycle steps. It adds back
 * navigation within the page history, plus a receiver that forwards login results to the page's
 * JavaScript bridge. Most lifecycle methods only defer to the base class.
 */
package com.evsaria.newretail.fragment;

import app.config.BasicConfig2;

import app.util2.AppLogger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;

import androidx.annotation.Nullable;

public class MainWebViewFragment extends BaseWebFragment {
    public final String logTag = "MainWebViewFragment";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        AppLogger.info(logTag, "onViewStateRestored --> "+this);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AppLogger.info(logTag, "onSaveInstanceState --> "+this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.info(logTag, "onDestroy --> ");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        AppLogger.info(logTag, "onHiddenChanged --> "+hidden);
    }

    /**
     * Steps back only when a page is loaded and the history holds an earlier entry. At the first
     * entry it does nothing, so the screen stays where it is.
     */
    @Override
    public void onNavigationBack() {

        if (!TextUtils.isEmpty(webView.getUrl())) {
            if (webView.canGoBack()) {
                WebBackForwardList wfList = webView.copyBackForwardList();
                // Index 0 is the first page loaded, so a current index of 1 or more guarantees
                // there is an entry to return to.
                if (wfList != null && wfList.getCurrentIndex() >= 1) {
                    webView.goBack(); // goBack()表示返回WebView的上一页面
                }
            }
        }
    }


    /**
     * Reacts to a single login broadcast action; the login data arrives as the string extra
     * EXTRA_PARAM1.
     */
    public final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.voice.book.BROAD_LOGIN_INFO_BC")) {
                String loginInfo = intent.getStringExtra("EXTRA_PARAM1");


                // Results are passed on only while this fragment's activity is the top one and the
                // bridge exists. A copy of this screen lower in the stack ignores them.
                if (BasicConfig2.getInstance().getTopActivity() == getActivity() && javaScriptInterface != null) {
                    javaScriptInterface.authenticationResult(loginInfo);

                }


            }
        }
    };
}
