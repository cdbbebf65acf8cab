package com.belraren.android.mobileapp;

import app.support.InputCallback;

/**
 * Dialog callback that rescans with 1. It always returns true.
 */
class CameraListModeOneCallback implements InputCallback { 
    final CameraListActivity activity;
    
    CameraListModeOneCallback(CameraListActivity activity2) {
        this.activity = activity2;
    }
    
	@Override
	public boolean accept(String text) {
		activity.rescanDevices(1);
		return true;
	}
}
