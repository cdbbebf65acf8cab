/*
 * Dialog callback that leaves the live view: after hiding the progress bar when it is shown, it
 * tears down playback and queues the page change, always returning true.
 */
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
		if(activity.showProgress) activity.progressBar.setVisibility(View.GONE);
		
		// Decoders are released before nextPage is set to 2 and 8204 is queued.
		activity.releaseDecoders();
		
		activity.nextPage = 2;
        activity.sendCodeDelayed(8204, 0);
        
		return true;
	}
}
