package com.belraren.android.mobileapp;

import app.support.InputCallback;

/**
 * Dialog button of "Internet Connection is failed!" (8240): scans for cameras again.
 */
class InternetRetryDialogListener implements InputCallback {
	final CameraListActivity activity;

	InternetRetryDialogListener(CameraListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean accept(String input) {
		activity.rescanDevices(1);
		return true;
	}
}
