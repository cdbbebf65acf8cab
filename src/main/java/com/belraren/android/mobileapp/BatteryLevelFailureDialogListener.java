package com.belraren.android.mobileapp;

import app.support.InputCallback;

/**
 * Dialog button of the battery level reply (16992, -22): scans for cameras again. Camera wifi is
 * turned off first.
 */
class BatteryLevelFailureDialogListener implements InputCallback {
	final CameraListActivity activity;

	BatteryLevelFailureDialogListener(CameraListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean accept(String input) {
		activity.rescanDevices(2);
		return true;
	}
}
