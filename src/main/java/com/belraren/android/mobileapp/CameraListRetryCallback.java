package com.belraren.android.mobileapp;

import app.support.InputCallback;

class CameraListRetryCallback implements InputCallback {
	
	final CameraListActivity activity;
	
	CameraListRetryCallback(CameraListActivity headerView){
		activity = headerView;
	}
	
	@Override
	public boolean accept(String result) {
		
		// The input text is ignored; any answer rescans with 2 and counts as handled.
		activity.rescanDevices(2);
		return true;
	}

}
