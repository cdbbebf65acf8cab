package com.belraren.android.mobileapp;

import app.support.InputCallback;

/**
 * Dialog button of the station setup (8227) when the phone's AP uses an encryption the camera does
 * not support: scans for cameras again.
 */
class EncryptionUnsupportedDialogListener implements InputCallback {
	final CameraListActivity activity;

	EncryptionUnsupportedDialogListener(CameraListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean accept(String input) {
		activity.rescanDevices(1);
		return true;
	}
}
