package com.belraren.android.mobileapp;

import app.support.InputCallback;

class LiveViewRetryCallback implements InputCallback {
	final LiveViewHolder owner;
	
	LiveViewRetryCallback(LiveViewHolder owner){
		this.owner = owner;
	}
	
	@Override
	public boolean accept(String arg0) {
		owner.activity.stopLiveView();
		owner.activity.nextPage = 2;
		owner.activity.startConnectionCheck();
		return true;
	}
}
