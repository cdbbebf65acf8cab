/*
 * Retry action from the live view's disconnect prompt: it releases the decoders first, then sets
 * the next page to 2 before leaving the live view.
 */
package com.belraren.android.mobileapp;

import app.support.InputCallback;

class LiveViewRetryCallback implements InputCallback {
	final LiveViewDisconnectClickListener owner;
	
	LiveViewRetryCallback(LiveViewDisconnectClickListener owner){
		this.owner = owner;
	}
	
	@Override
	public boolean accept(String arg0) {
		owner.activity.releaseDecoders();
		owner.activity.nextPage = 2;
		owner.activity.exitLiveView();
		return true;
	}
}
