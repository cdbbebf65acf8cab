/*
 * Confirm callback that sets the jump page to 2, exits playback and returns true.
 */
package com.belraren.android.mobileapp;

import app.support.InputCallback;

class PlaybackConfirmListener implements InputCallback {
	final PlaybackActivity activity;
	
	PlaybackConfirmListener(PlaybackActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean accept(String value) {
		// jumpPage is set to 2 before exitPlayback runs.
		activity.jumpPage = 2;
		activity.exitPlayback();
		return true;
	}
}
