package com.belraren.android.mobileapp;

import app.support.InputCallback;

/**
 * Dialog button of the Bluetooth power cycle (12297): scans for cameras again.
 */
class BluetoothFailedDialogListener implements InputCallback {
	final CameraListActivity activity;

	BluetoothFailedDialogListener(CameraListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean accept(String input) {
		activity.rescanDevices(1);
		return true;
	}
}
