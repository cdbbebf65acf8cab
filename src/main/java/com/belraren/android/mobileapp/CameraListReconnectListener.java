package com.belraren.android.mobileapp;

import app.support.InputCallback;

/**
 * Dialog button of the wifi off reply (17444) when the phone is on the wrong band: scans for
 * cameras again.
 */
class CameraListReconnectListener implements InputCallback {
	final CameraListActivity activity;

	CameraListReconnectListener(CameraListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean accept(String input) {
		activity.rescanDevices(1);
		return true;
	}
}
