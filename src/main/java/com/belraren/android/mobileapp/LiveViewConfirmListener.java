/*
 * Confirm callback that sets the next page to 2 and leaves live view. Unlike the back listener, it
 * does not release decoders first.
 */
package com.belraren.android.mobileapp;

import app.support.InputCallback;

class LiveViewConfirmListener implements InputCallback {
	final LiveViewActivity activity;

	LiveViewConfirmListener(LiveViewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean accept(String value) {
		activity.nextPage = 2;
		activity.exitLiveView();
		return true;
	}
}
