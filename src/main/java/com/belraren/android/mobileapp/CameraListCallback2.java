/*
 * Input callback that, on accept, asks the camera list activity to rescan devices with argument 2,
 * clears its passwordPrompted flag and returns true.
 */
package com.belraren.android.mobileapp;

import app.support.InputCallback;

class CameraListCallback2 implements InputCallback {
	final CameraListActivity cameraListActivity;

	CameraListCallback2(CameraListActivity cameraListActivity) {
		this.cameraListActivity = cameraListActivity;
	}

	@Override
	public boolean accept(String anotherPin) {
		this.cameraListActivity.rescanDevices(2);
		this.cameraListActivity.passwordPrompted = false;
		return true;
	}
}
