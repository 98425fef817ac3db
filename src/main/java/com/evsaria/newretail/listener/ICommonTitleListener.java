/*
 * Events a shared title bar reports to its host, from button clicks to scan results.
 */
package com.evsaria.newretail.listener;

import android.view.View;

public interface ICommonTitleListener {
    void onSearchTvClick();
    void onCommonTitleCreateViewed();
    void onCommonTitleRightClicked(View view);
    void onCommonTitleScanResult(String result);
    void onCommonTitleIconClick(View view, String route);
}
