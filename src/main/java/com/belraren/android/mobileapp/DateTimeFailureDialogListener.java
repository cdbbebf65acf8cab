package com.belraren.android.mobileapp;

import app.support.InputCallback;

/**
 * Dialog button of the date/time reply (16928, -22): scans for cameras again. Camera wifi is
 * turned off first.
 */
class DateTimeFailureDialogListener implements InputCallback {
	final CameraListActivity activity;

	DateTimeFailureDialogListener(CameraListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean accept(String input) {
		activity.rescanDevices(2);
		return true;
	}
}
