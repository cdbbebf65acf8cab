/*
 * Ignores the input text, has the camera list activity rescan devices with argument 1, and reports
 * success.
 */
package com.belraren.android.mobileapp;

import app.support.InputCallback;

class CameraListRefreshListener implements InputCallback {
	final CameraListActivity activity;

	CameraListRefreshListener(CameraListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean accept(String input) {
		activity.rescanDevices(1);
		return true;
	}
}
