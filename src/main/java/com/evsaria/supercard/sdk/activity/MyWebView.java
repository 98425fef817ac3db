/*
 * WebView that reports every scroll change to one optional listener, first as the step from the
 * previous position and then as the new absolute position.
 */
package com.evsaria.supercard.sdk.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MyWebView extends WebView {

    /**
     * Only one listener is kept: each set replaces the last, and null turns reporting off.
     */
    private OnScrollChangedCallback mOnScrollChangedCallback;

    public MyWebView(final Context context)
    {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OnScrollChangedCallback getOnScrollChangedCallback() {
        return mOnScrollChangedCallback;
    }

    @Override
    public void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedCallback != null) {
            // Deltas are new minus old: scrolling from (0,100) to (0,160) calls onScroll(0,60) and
            // then onTotalScroll(0,160); scrolling back up gives a negative dy.
            mOnScrollChangedCallback.onScroll(l - oldl, t - oldt);
        }
        
        if (mOnScrollChangedCallback != null) {
        	mOnScrollChangedCallback.onTotalScroll(l, t);
        }
    }

    public void setOnScrollChangedCallback(
            final OnScrollChangedCallback onScrollChangedCallback) {
        mOnScrollChangedCallback = onScrollChangedCallback;
    }

    /**
     * Impliment in the activity/fragment/view that you want to listen to the
     * webview
     */
    public static interface OnScrollChangedCallback {
        public void onScroll(int dx, int dy);
        
        public void onTotalScroll(int l, int t);
    }

}
