package com.belraren.android.mobileapp;

import app.support.InputCallback;

/**
 * Dialog button of the wifi information reply (17412) when the camera has no IP address: scans for
 * cameras again. Camera wifi is turned off first.
 */
class IpAddressDialogListener implements InputCallback {
	final CameraListActivity activity;

	IpAddressDialogListener(CameraListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean accept(String input) {
		activity.rescanDevices(2);
		return true;
	}
}
