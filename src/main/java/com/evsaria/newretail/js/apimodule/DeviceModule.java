package com.evsaria.newretail.js.apimodule;

import app.util2.AppLogger;
import app.util2.JsonParser;

/**
 * Exposes the "device" module to JS. Only "networkStatus" is handled; any other method name
 * returns an empty string.
 */
public class DeviceModule implements IApiModule {

	private static final String TAG = "DeviceModule";
	private IApiMethod networkStatus = new IApiMethod() {

		@Override
		public String invoke(String json, IJSCallback jsCallback) {
			AppLogger.debug(TAG, "invoke networkStatus");
			// Always reports 0. The value is not read from the device.
			Integer status = 0;
			if (jsCallback != null) {
				jsCallback.invokeCallback(JsonParser.toJsonOrEmpty(status));
			}
			// The callback, if given, fires before this returns. The synchronous result is the
			// same JSON wrapped in single quotes, e.g. '0'.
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
