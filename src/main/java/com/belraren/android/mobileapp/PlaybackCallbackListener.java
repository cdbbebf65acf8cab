package com.belraren.android.mobileapp;

import support.ui.UiCallback;

/**
 * Adds no members beyond the activity reference given at construction.
 */
class PlaybackCallbackListener implements UiCallback {
	final PlaybackActivity activity;

	PlaybackCallbackListener(PlaybackActivity activitz) {
		activity = activitz;
	}
}
