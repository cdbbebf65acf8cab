package com.belraren.android.mobileapp;

import app.support.InputCallback;

/**
 * Dialog button of "Wifi connect unstable" (8240): scans for cameras again.
 */
class WifiUnstableDialogListener implements InputCallback {
	final CameraListActivity activity;

	WifiUnstableDialogListener(CameraListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean accept(String input) {
		activity.rescanDevices(1);
		return true;
	}
}
