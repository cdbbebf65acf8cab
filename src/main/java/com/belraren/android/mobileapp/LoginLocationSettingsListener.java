/*
 * Opens the system location-source settings screen when the prompt is accepted. It ignores the
 * entered text and reports the input as handled.
 */
package com.belraren.android.mobileapp;

import android.content.Intent;
import android.provider.Settings;
import app.support.InputCallback;

class LoginLocationSettingsListener implements InputCallback {
	final LoginActivity activity;

	LoginLocationSettingsListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean accept(String input) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		activity.startActivity(intent);
		return true;
	}
}
