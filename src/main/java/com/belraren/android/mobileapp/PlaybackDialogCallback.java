package com.belraren.android.mobileapp;

import app.support.InputCallback;

/**
 * Dialog callback that sets jumpPage 2 and queues UI command 8204 with no delay.
 */
class PlaybackDialogCallback implements InputCallback {
    final PlaybackActivity activity;
    
    PlaybackDialogCallback(PlaybackActivity activity2) {
        this.activity= activity2;
    }
    
	@Override
	public boolean accept(String text) {		
   		activity.jumpPage = 2;
        activity.sendCommandDelayedUi(8204, 0);
		return true;
	}
}
