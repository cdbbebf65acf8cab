package com.belraren.android.mobileapp;

import app.support.InputCallback;

/**
 * Dialog button of the wifi connect reply (16896, -22): scans for cameras again. Camera wifi is
 * turned off first.
 */
class WifiConnectFailureDialogListener implements InputCallback {
	final CameraListActivity activity;

	WifiConnectFailureDialogListener(CameraListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean accept(String input) {
		activity.rescanDevices(2);
		return true;
	}
}
