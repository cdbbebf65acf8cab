/*
 * Opens the settings page on any dialog answer, ignoring its text, and reports the input handled.
 */
package com.belraren.android.mobileapp;

import app.support.InputCallback;

class LoginResultCallback implements InputCallback {

	final LoginActivity activity;

	LoginResultCallback(LoginActivity headerView) {
		activity = headerView;
	}

	@Override
	public boolean accept(String result) {
		activity.openSettingPage();
		return true;
	}

}
