package com.belraren.android.mobileapp;

import app.support.InputCallback;

/**
 * Dialog button of the video resolution reply (17162, -22): scans for cameras again. Camera wifi
 * is turned off first.
 */
class VideoResolutionFailureDialogListener implements InputCallback {
	final CameraListActivity activity;

	VideoResolutionFailureDialogListener(CameraListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean accept(String input) {
		activity.rescanDevices(2);
		return true;
	}
}
