package com.belraren.android.mobileapp;

import app.support.InputCallback;

class CameraListSsidListener implements InputCallback {
	final CameraListActivity activity;

	CameraListSsidListener(CameraListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean accept(String value) {
		// The entered text becomes the shared SSID before UI code 8227 is posted.
		mobileapp.connectedWifiAp.ssid = value;
		activity.sendUiCodeDelayed(8227, 0L);
		activity.ssidDialogShowing = false;
		return true;
	}
}
