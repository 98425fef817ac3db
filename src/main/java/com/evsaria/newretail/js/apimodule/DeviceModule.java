/*
 * Serves device queries to page script. invoke dispatches on the method name, and only
 * "networkStatus" is answered, by a nested method object that reads the current network type; any
 * other name returns an empty string.
 */
package com.evsaria.newretail.js.apimodule;

import app.config.BasicConfig2;
import app.util2.AppLogger;
import app.util2.JsonParser;
import app.util2.NetworkUtils;

public class DeviceModule implements IApiModule {

	private static final String TAG = "DeviceModule";
	private IApiMethod networkStatus = new IApiMethod() {

		@Override
		public String invoke(String json, IJSCallback jsCallback) {
			AppLogger.debug(TAG, "invoke networkStatus");
			// The device's network: 0 none or unknown, 1 wifi, 2 mobile.
			Integer status = NetworkUtils.getNetworkType(BasicConfig2.getInstance().getContext());
			if (jsCallback != null) {
				jsCallback.invokeCallback(JsonParser.toJsonOrEmpty(status));
			}
			// The callback gets the bare JSON and the return value wraps it in single quotes, so a
			// JSON form of 1 is returned as '1'.
			return "'" + JsonParser.toJsonOrEmpty(status) + "'";
		}
	};

	@Override
	public String invoke(String method, String json, final IJSCallback jsCallback) {
		AppLogger.info(TAG, "invoke method: " + method);
		if ("networkStatus".equals(method)) {
			return networkStatus.invoke(json, jsCallback);
		}
		return "";
	}

	@Override
	public void release() {
	}

	@Override
	public String moduleName() {
		return "device";
	}
}
