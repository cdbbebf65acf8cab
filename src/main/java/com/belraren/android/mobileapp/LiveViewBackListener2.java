/*
 * Dialog callback that releases the decoders before setting page 2 and leaving live view, and
 * returns true.
 */
package com.belraren.android.mobileapp;

import app.support.InputCallback;

class LiveViewBackListener2 implements InputCallback {
	final LiveViewActivity activity;

	LiveViewBackListener2(LiveViewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean accept(String value) {
		activity.releaseDecoders();
		activity.nextPage = 2;
		activity.exitLiveView();
		return true;
	}
}
