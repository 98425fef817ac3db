/*
 * Decides whether pull-to-refresh may start from the content view's own vertical scroll offset
 * alone; checkCanDoRefresh delegates to a static check, and subclasses supply only onRefreshBegin.
 */
package com.evsaria.newretail.view;

import app.util2.AppLogger;

import android.view.View;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * 下拉刷新处理：内容的 scrollY 不超过 80 时才允许下拉刷新
 */
public abstract class PeiHandler implements PtrHandler {

    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {

        return !canChildScrollUp(content);

    }

    /**
     * Logs getScrollY on every call; for example, scrollY 80 returns false so a pull is allowed,
     * while 81 returns true and blocks it.
     */
    public static boolean canChildScrollUp(View view) {
       AppLogger.info("zjh","view.getScrollY() : "+view.getScrollY());

        // 滑动的位置大于80的时候，认为已经不在顶部（可以滚动）
        return view.getScrollY() > 80;

    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public abstract void onRefreshBegin(PtrFrameLayout frame);

}
