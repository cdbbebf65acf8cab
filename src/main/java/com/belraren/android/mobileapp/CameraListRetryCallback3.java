/*
 * Retry callback that calls rescanDevices(2) on the camera list activity and always returns true,
 * ignoring the input string.
 */
package com.belraren.android.mobileapp;

import app.support.InputCallback;

class CameraListRetryCallback3 implements InputCallback {
	final CameraListActivity activity;
	
	CameraListRetryCallback3(CameraListActivity activity){
		this.activity = activity;
	}
	
	@Override
	public boolean accept(String arg0) {
		activity.rescanDevices(2);				
		return true;
	}
}
