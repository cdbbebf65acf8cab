/*
 * Each run posts one empty message, taken from the handler's pool, to the playback progress
 * handler.
 */
package com.belraren.android.mobileapp;

class PlaybackHandlerTask implements Runnable {
	final PlaybackActivity activity;

	PlaybackHandlerTask(PlaybackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.progressHandler.sendMessage(activity.progressHandler.obtainMessage());
	}
}
