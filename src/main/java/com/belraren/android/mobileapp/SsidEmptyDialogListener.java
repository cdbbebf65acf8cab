package com.belraren.android.mobileapp;

import app.support.InputCallback;

/**
 * Dialog button of the AP SSID reply (17669) when the camera's SSID is empty: scans for cameras
 * again. Camera wifi is turned off first.
 */
class SsidEmptyDialogListener implements InputCallback {
	final CameraListActivity activity;

	SsidEmptyDialogListener(CameraListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean accept(String input) {
		activity.rescanDevices(2);
		return true;
	}
}
