package com.belraren.android.mobileapp;

import app.support.InputCallback;

class CameraListCallback2 implements InputCallback {
	final CameraListActivity cameraListActivity;

	CameraListCallback2(CameraListActivity cameraListActivity) {
		this.cameraListActivity = cameraListActivity;
	}

	@Override
	public boolean accept(String anotherPin) {
		this.cameraListActivity.goToScreen(2);
		this.cameraListActivity.dialogShowing = false;
		return true;
	}
}
