package com.belraren.android.mobileapp;

import app.support.InputCallback;

class CameraListRetryListener2 implements InputCallback {
	final CameraListActivity activity;

	CameraListRetryListener2(CameraListActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Same as the OK listener: rescans with 2 whatever the value.
	 */
	@Override
	public boolean accept(String value) {
		activity.rescanDevices(2);
		return true;
	}
}
