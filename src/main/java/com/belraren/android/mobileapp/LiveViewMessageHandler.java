/*
 * Handler bound to the given looper that runs the base handling and then passes each message to
 * the live view activity's handleMessage.
 */
package com.belraren.android.mobileapp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class LiveViewMessageHandler extends Handler {
	final LiveViewActivity activity;

	LiveViewMessageHandler(LiveViewActivity activity, Looper looper) {
		super(looper);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		activity.handleMessage(msg);
	}
}
