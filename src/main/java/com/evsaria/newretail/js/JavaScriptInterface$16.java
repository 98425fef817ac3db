package com.evsaria.newretail.js;

import android.Manifest;

import app.util2.JsonParser;
import app.util2.LocationUtil;
import app.util2.PrefsStore;

import com.blankj.utilcode.util.ToastUtils;

/**
 * Runs the location request for the web page. A refusal answers null and is stored: later requests
 * short-circuit to a null callback, so the permission prompt is never shown again once denied.
 */
class JavaScriptInterface$16 implements Runnable {
	final JavaScriptInterface jsInterface;

	public JavaScriptInterface$16(JavaScriptInterface jsi) {
		this.jsInterface = jsi;
	}

	@Override
	public void run() {
		if (PrefsStore.getInstance().getString("user-refuse-location-access") != null) {
			jsInterface.locationInfoCallback(null);
		} else {
			JavaScriptInterface.getRxPermissions(jsInterface).request(Manifest.permission.ACCESS_FINE_LOCATION).subscribe(given0 -> {
				Boolean b = (Boolean) given0;
				if (b) {
					JavaScriptInterface jsi = jsInterface;
					jsi.locationInfoCallback(JsonParser.toJsonOrEmpty(LocationUtil.getLocationInfo(JavaScriptInterface.getActivity(jsi))));
				} else {
					ToastUtils.showShort("無法獲取GPS權限");
					// Only the key's presence is checked, so "0" is just a marker.
					PrefsStore.getInstance().putString("user-refuse-location-access", "0");
					jsInterface.locationInfoCallback(null);
				}
			});
		}
	}
}
