package com.belraren.android.mobileapp;

import app.support.InputCallback;

class LiveViewResultCallback implements InputCallback {
	
	final LiveViewActivity activity;
	
	LiveViewResultCallback(LiveViewActivity headerView){
		activity = headerView;
	}
	
	@Override
	public boolean accept(String result) {
		activity.state = 0;
		activity.app.setMessageCallback(activity.listener);
		// Set to false and then true, so both transitions happen even when already active.
		activity.app.bindNetwork(false);
		activity.app.bindNetwork(true);
		activity.sessionResumed = true;
		// The command depends on the static camera mode: 8207 for mode 1, 8226 otherwise.
		activity.sendCommandDelayed((mobileapp.apMode == 1)? 8207 : 8226, 0L);
		
		return true;
	}

}
