/*
 * Retry callback that sets the jump page to 2 and posts UI code 8204 at once, like the hide
 * listener but without touching the progress bar.
 */
package com.belraren.android.mobileapp;

import app.support.InputCallback;

class PlaybackRetryListener implements InputCallback {
	final PlaybackActivity activity;

	PlaybackRetryListener(PlaybackActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean accept(String value) { 
		activity.jumpPage = 2;
		activity.sendCommandDelayedUi(8204, 0L);
		return true;
	}
}
