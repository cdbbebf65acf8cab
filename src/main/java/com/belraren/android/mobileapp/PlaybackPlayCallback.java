package com.belraren.android.mobileapp;

import android.view.View;

import app.support.InputCallback;

class PlaybackPlayCallback implements InputCallback { 
    final PlaybackActivity activity;
    
    PlaybackPlayCallback(PlaybackActivity activity2) {
        this.activity= activity2;
    }
    
	@Override
	public boolean accept(String text) {		
        // With stationMode 0, the first call sends 40960 and counts one retry. The next call sets
        // wifiRetryPending, sends 8207 and resets the count, so calls alternate. Any other flag sends
        // 8206. The progress bar is shown in both branches when progressVisible is true.
        if(mobileapp.stationMode == 0){
			// Retry once before giving up.
			if (activity.reconnectCount < 1) {
				activity.sendCommandDelayed(40960, 0);
				activity.reconnectCount++;
			}
			else {
	    		activity.wifiRetryPending = true;
	    		activity.sendCommandDelayedUi(8207, 0);
	    		activity.reconnectCount = 0;
			}
			
       		if(activity.progressVisible==true) activity.progressBar.setVisibility(View.VISIBLE);
    	}
    	else{
    		activity.sendCommandDelayedUi(8206, 0);
    		if(activity.progressVisible==true) activity.progressBar.setVisibility(View.VISIBLE);
    	}
		return true;
	}
}
