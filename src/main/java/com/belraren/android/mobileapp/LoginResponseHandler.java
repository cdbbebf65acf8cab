/*
 * Passes every remote message to the login activity through postMessage. For code 16897 it first
 * copies the message's "result" into pendingResult, so that value is set before the message is
 * posted.
 */
package com.belraren.android.mobileapp;

import app.remote.MessageCallback;
import app.remote.RemoteMessage;

class LoginResponseHandler implements MessageCallback {
	final LoginActivity loginActivity;

	LoginResponseHandler(LoginActivity loginActivity) {
		this.loginActivity = loginActivity;
	}

	@Override
	public void onMessage(RemoteMessage msg) {
		int remoteMessageWhat = msg.getWhat();

		switch (remoteMessageWhat) {
		case 16897:
			this.loginActivity.pendingResult = msg.getInt("result");

		default:
			break;
		}

		loginActivity.postMessage(msg);
	}

}
