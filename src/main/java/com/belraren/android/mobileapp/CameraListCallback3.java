/*
 * Input callback that calls rescanDevices(2) on the camera list activity and always returns true,
 * whatever the input.
 */
package com.belraren.android.mobileapp;

import app.support.InputCallback;

class CameraListCallback3 implements InputCallback {
	final CameraListActivity activity;

	CameraListCallback3(CameraListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean accept(String input) {
		activity.rescanDevices(2);
		return true;
	}
}
