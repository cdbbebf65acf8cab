/*
 * Each run sends one empty message to the playback progress handler, and that handler decides what
 * happens next.
 */
package com.belraren.android.mobileapp;

class PlaybackHandlerRunnable implements Runnable {
	final PlaybackActivity activity;

	PlaybackHandlerRunnable(PlaybackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.progressHandler.sendMessage(activity.progressHandler.obtainMessage());
	}
}
