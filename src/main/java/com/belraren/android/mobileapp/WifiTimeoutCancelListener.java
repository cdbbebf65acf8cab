package com.belraren.android.mobileapp;

import app.support.InputCallback;

/**
 * Dialog button of cancel of the password prompt after the camera failed to join the AP (17968):
 * scans for cameras again. Camera wifi is turned off first.
 */
class WifiTimeoutCancelListener implements InputCallback {
	final CameraListActivity activity;

	WifiTimeoutCancelListener(CameraListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean accept(String input) {
		activity.rescanDevices(2);
		return true;
	}
}
