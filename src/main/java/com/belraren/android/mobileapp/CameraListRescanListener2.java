/*
 * Dialog callback that ignores the entered value, posts UI code 12290 with no delay, starts the
 * scan task and returns true.
 */
package com.belraren.android.mobileapp;

import app.support.InputCallback;

class CameraListRescanListener2 implements InputCallback {
	
	final CameraListActivity activity;

	CameraListRescanListener2(CameraListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean accept(String value) {
		activity.sendUiCodeDelayed(12290, 0);
		activity.startScanTask();
		return true;
	}
}
