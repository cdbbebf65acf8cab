package com.belraren.android.mobileapp;

import app.support.InputCallback;

class CameraListOkListener implements InputCallback {
	final CameraListActivity activity;

	CameraListOkListener(CameraListActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Rescans with 2 and returns true, whatever value is entered.
	 */
	@Override
	public boolean accept(String value) {
		activity.rescanDevices(2);
		return true;
	}
}
