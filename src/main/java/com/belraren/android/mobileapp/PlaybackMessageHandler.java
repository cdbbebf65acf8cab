/*
 * Handler bound to the given looper that runs the base handling and then passes each message to
 * the playback activity's handleRemoteMessage.
 */
package com.belraren.android.mobileapp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class PlaybackMessageHandler extends Handler {
	final PlaybackActivity activity;

	PlaybackMessageHandler(PlaybackActivity activity, Looper looper) {
		super(looper);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		activity.handleRemoteMessage(msg);
	}
}
