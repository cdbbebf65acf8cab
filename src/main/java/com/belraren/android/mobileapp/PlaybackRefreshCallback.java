/*
 * Dialog callback that hands control to PlaybackActivity.waitForLiveViewJump and always returns
 * true, whatever text the dialog passes.
 */
package com.belraren.android.mobileapp;

import app.support.InputCallback;

class PlaybackRefreshCallback implements InputCallback {
    final PlaybackActivity activity;
    
    PlaybackRefreshCallback(PlaybackActivity activity2) {
        this.activity= activity2;
    }

	@Override
	public boolean accept(String text) {
		activity.waitForLiveViewJump();
		return true;
	}
}
