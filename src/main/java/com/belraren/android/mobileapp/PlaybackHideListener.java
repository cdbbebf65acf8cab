/*
 * Dialog callback that hides the progress bar if it is visible, sets the jump page to 2 and posts
 * UI code 8204 with no delay, then returns true.
 */
package com.belraren.android.mobileapp;

import android.view.View;

import app.support.InputCallback;

class PlaybackHideListener implements InputCallback {
	final PlaybackActivity activity;

	PlaybackHideListener(PlaybackActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean accept(String value) {
		if(activity.progressVisible)
			activity.progressBar.setVisibility(View.GONE);
    	activity.jumpPage = 2;
    	activity.sendCommandDelayedUi(8204, 0L);
		return true;
	}
}
