package com.belraren.android.mobileapp;

import app.support.InputCallback;

/**
 * Confirm of the password prompt after the camera failed to join the phone's AP (17968): the typed
 * text becomes the AP password and the station setup (8227) runs again with it.
 */
class WifiTimeoutConfirmListener implements InputCallback {
	final CameraListActivity activity;

	WifiTimeoutConfirmListener(CameraListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean accept(String password) {
		mobileapp.connectedWifiAp.password = password;
		activity.sendCodeDelayed(8227, 0);
		return true;
	}
}
