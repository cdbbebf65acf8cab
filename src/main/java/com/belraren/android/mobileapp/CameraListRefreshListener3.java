package com.belraren.android.mobileapp;

import app.support.InputCallback;

class CameraListRefreshListener3 implements InputCallback {
	final CameraListActivity activity;

	CameraListRefreshListener3(CameraListActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Rescans with 2, like the OK and retry listeners.
	 */
	@Override
	public boolean accept(String value) {
		activity.rescanDevices(2);
		return true;
	}
}
