/*
 * Callback that receives a web view scroll position as x and y.
 */
package com.evsaria.newretail.listener;

public interface WebViewScrollListener {
    /**
     * 滚动监听
     */
    void onScroll(int jumpToX, int jumpToY);
}
