package com.belraren.android.mobileapp;

import app.support.InputCallback;

class LiveViewStartCallback implements InputCallback {
    final LiveViewActivity activity;
    
    LiveViewStartCallback(LiveViewActivity activity2) {
        this.activity= activity2;
    }
    
	@Override
	public boolean accept(String text) {
		// Sets retryMode 2 and queues 8204 without hiding the overlay or calling prepareRetry.
		activity.retryMode = 2;
        activity.sendCommandDelayed(8204, 0);
        
		return true;
	}
}
