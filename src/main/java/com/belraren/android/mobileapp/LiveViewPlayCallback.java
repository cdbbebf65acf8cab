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
		if(activity.showProgress) activity.progressBar.setVisibility(View.GONE);
		
		// Sends 24576 only when the phone is already on the camera AP, and shows the retry dialog otherwise.
		// The progress bar is hidden in both cases.
		if (activity.app.isConnectedTo(activity.apSsid)) {
			activity.sendCodeDelayed(24576, 0);
		} else {
			activity.showWifiInstructions(true);
		}
		return true;
	}
}
