package com.belraren.android.mobileapp;

import app.support.InputCallback;

/**
 * Dialog callback that rescans with 2. It always returns true.
 */
class CameraListReloadCallback implements InputCallback { 
    final CameraListActivity activity;
    
    CameraListReloadCallback(CameraListActivity activity2) {
        this.activity = activity2;
    }
    
	@Override
	public boolean accept(String text) {
		activity.rescanDevices(2);
		return true;
	}
}
