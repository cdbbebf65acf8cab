/*
 * Restarts live view's connection on any answer: resets connectAttempts, reattaches the message
 * callback, binds the network off then on, sets wifiRetryNeeded, and sends 8207 when apMode is 1,
 * else 8226.
 */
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
		activity.app.setMessageCallback(activity.messageCallback);
		activity.app.bindNetwork(false);
		activity.app.bindNetwork(true);
		activity.wifiRetryNeeded = true;
		activity.sendCodeDelayed((mobileapp.apMode == 1)? 8207 : 8226, 0L);
		
		return true;
	}

}
