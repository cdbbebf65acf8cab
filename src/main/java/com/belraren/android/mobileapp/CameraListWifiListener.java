/*
 * Ignores the input text, has the camera list activity rescan devices with argument 2, and reports
 * success.
 */
package com.belraren.android.mobileapp;

import app.support.InputCallback;

class CameraListWifiListener implements InputCallback {
	final CameraListActivity activity;

	CameraListWifiListener(CameraListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean accept(String input) {
		activity.rescanDevices(2);
		return true;
	}
}
