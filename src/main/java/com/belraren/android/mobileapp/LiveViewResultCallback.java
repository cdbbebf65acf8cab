package com.belraren.android.mobileapp;

import app.support.InputCallback;

class LiveViewResultCallback implements InputCallback {
	
	final LiveViewActivity activity;
	
	LiveViewResultCallback(LiveViewActivity headerView){
		activity = headerView;
	}
	
	@Override
	public boolean accept(String result) {
		activity.connectAttempts = 0;
		activity.app.registerListener(activity.messageCallback);
		// Set to false and then true, so both transitions happen even when already active.
		activity.app.setActive(false);
		activity.app.setActive(true);
		activity.wifiRetryNeeded = true;
		// The command depends on the static camera mode: 8207 for mode 1, 8226 otherwise.
		activity.sendCodeDelayed((mobileapp.cameraMode == 1)? 8207 : 8226, 0L);
		
		return true;
	}

}
