package com.belraren.android.mobileapp;

import app.support.InputCallback;

/**
 * Dialog button of the station setup (8227) when the phone's AP SSID is empty: scans for cameras
 * again.
 */
class StationSsidEmptyDialogListener implements InputCallback {
	final CameraListActivity activity;

	StationSsidEmptyDialogListener(CameraListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean accept(String input) {
		activity.rescanDevices(1);
		return true;
	}
}
