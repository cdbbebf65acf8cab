package com.belraren.android.mobileapp;

import android.view.View;

import app.support.InputCallback;

class LiveViewPlayCallback implements InputCallback { 
    final LiveViewActivity activity;
    
    LiveViewPlayCallback(LiveViewActivity activity2) {
        this.activity = activity2;
    }
    
	@Override
	public boolean accept(String text) {
		if(activity.overlayShown) activity.overlayView.setVisibility(View.GONE);
		
		// Sends 24576 only when checker accepts itemIndex, and shows the retry dialog otherwise.
		// The overlay is hidden in both cases.
		if (activity.checker.check(activity.itemIndex)) {
			activity.sendCommandDelayed(24576, 0);
		} else {
			activity.showRetryDialog(true);
		}
		return true;
	}
}
