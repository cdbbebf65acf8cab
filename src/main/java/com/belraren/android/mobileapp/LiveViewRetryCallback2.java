package com.belraren.android.mobileapp;

import android.view.View;

import app.support.InputCallback;

class LiveViewRetryCallback2 implements InputCallback { 
    final LiveViewActivity activity;
    
    LiveViewRetryCallback2(LiveViewActivity activity2) {
        this.activity = activity2;
    }
    
	@Override
	public boolean accept(String text) {
		if(activity.overlayShown) activity.overlayView.setVisibility(View.GONE);
		
		// prepareRetry runs before retryMode is set to 2 and 8204 is queued.
		activity.prepareRetry();
		
		activity.retryMode = 2;
        activity.sendCommandDelayed(8204, 0);
        
		return true;
	}
}
