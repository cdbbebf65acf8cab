package com.belraren.android.mobileapp;

import app.support.InputCallback;

class CameraListRefreshCallback implements InputCallback {
	
	final CameraListActivity activity;
	
	CameraListRefreshCallback(CameraListActivity headerView){
		activity = headerView;
	}
	
	@Override
	public boolean accept(String result) {
		
		// The input text is ignored; any answer rescans with 2 and counts as handled.
		activity.rescanDevices(2);
		return true;
	}

}
