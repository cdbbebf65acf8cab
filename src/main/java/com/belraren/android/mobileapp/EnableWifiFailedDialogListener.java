package com.belraren.android.mobileapp;

import app.support.InputCallback;

/**
 * Dialog button of the enable-wifi reply (17444, -1): scans for cameras again. Camera wifi is
 * turned off first.
 */
class EnableWifiFailedDialogListener implements InputCallback {
	final CameraListActivity activity;

	EnableWifiFailedDialogListener(CameraListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean accept(String input) {
		activity.rescanDevices(2);
		return true;
	}
}
