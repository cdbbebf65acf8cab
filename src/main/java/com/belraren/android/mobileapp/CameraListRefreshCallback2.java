package com.belraren.android.mobileapp;

import app.support.InputCallback;

/**
 * Same effect as CameraListReloadCallback: rescans with 2 and returns true.
 */
class CameraListRefreshCallback2 implements InputCallback {
	
    final CameraListActivity activity;
    
    CameraListRefreshCallback2(CameraListActivity activity2) {
        activity= activity2;
    }

	@Override
	public boolean accept(String text) {
		activity.rescanDevices(2);
		return true;
	}
}
