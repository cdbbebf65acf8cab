package com.belraren.android.mobileapp;

import app.support.InputCallback;

/**
 * Same effect as PlaybackDialogCallback: jumpPage 2, then UI command 8204 with no delay.
 */
class PlaybackCloseCallback implements InputCallback {
    final PlaybackActivity activity;
    
    PlaybackCloseCallback(PlaybackActivity activity2) {
        this.activity= activity2;
    }

	@Override
	public boolean accept(String text) {
  		activity.jumpPage = 2;
        activity.sendCommandDelayedUi(8204, 0);
        
		return true;
	}
}
