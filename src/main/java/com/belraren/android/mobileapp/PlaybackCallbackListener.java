/*
 * Playback listener holding its activity that adds no behaviour beyond what the interface
 * supplies.
 */
package com.belraren.android.mobileapp;

import app.ui.PlaybackListener;

class PlaybackCallbackListener implements PlaybackListener {
	final PlaybackActivity activity;

	PlaybackCallbackListener(PlaybackActivity activity) {
		this.activity = activity;
	}
}
