/*
 * On any answer, resets reconnectCount, reattaches the message callback, binds the network off
 * then on, sets wifiRetryPending, and sends 8207 when apMode is 1, else 8226.
 */
package com.belraren.android.mobileapp;

import app.support.InputCallback;

class PlaybackResultCallback implements InputCallback {
	
	final PlaybackActivity activity;
	
	PlaybackResultCallback(PlaybackActivity headerView){
		activity = headerView;
	}
	
	@Override
	public boolean accept(String result) {
		activity.reconnectCount = 0;
		activity.globalApp.setMessageCallback(activity.messageCallback);
		activity.globalApp.bindNetwork(false);
		activity.globalApp.bindNetwork(true);
		activity.wifiRetryPending = true;
		activity.sendCommandDelayedUi((mobileapp.apMode == 1)? 8207 : 8226, 0L);
		
		return true;
	}

}
