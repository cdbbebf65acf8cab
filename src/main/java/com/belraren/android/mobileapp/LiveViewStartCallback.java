package com.belraren.android.mobileapp;

import app.support.InputCallback;

class LiveViewStartCallback implements InputCallback {
    final LiveViewActivity activity;
    
    LiveViewStartCallback(LiveViewActivity activity2) {
        this.activity= activity2;
    }
    
	@Override
	public boolean accept(String text) {
		// Sets nextPage 2 and queues 8204 without hiding the progress bar or releasing decoders.
		activity.nextPage = 2;
        activity.sendCodeDelayed(8204, 0);
        
		return true;
	}
}
