package com.belraren.android.mobileapp;

class PlaybackHandlerRunnable implements Runnable {
	final PlaybackActivity activity;

	PlaybackHandlerRunnable(PlaybackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.uiHandler.sendMessage(activity.uiHandler.obtainMessage());
	}
}
