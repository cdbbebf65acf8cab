package com.belraren.android.mobileapp;

import app.support.InputCallback;

class CameraListSsidListener implements InputCallback {
	final CameraListActivity activity;

	CameraListSsidListener(CameraListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean accept(String value) {
		// The entered text becomes the shared AP password before UI code 8227 is posted.
		mobileapp.connectedWifiAp.password = value;
		activity.sendUiCodeDelayed(8227, 0L);
		activity.passwordPrompted = false;
		return true;
	}
}
