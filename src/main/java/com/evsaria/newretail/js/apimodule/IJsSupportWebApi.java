/*
 * Lets script-facing modules set the page's navigation bar, with a callback, and show or hide its
 * back button.
 */
package com.evsaria.newretail.js.apimodule;

import com.evsaria.newretail.js.jsbean.NavigationBarInfo;

public interface IJsSupportWebApi {

	/**
	 * 设置导航栏
	 */
	void setNavigationBar(NavigationBarInfo navigationBarInfo, IApiModule.IJSCallback callback);

	void hideBackBtn();

	void showBackBtn();

}
