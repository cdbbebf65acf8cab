/*
 * Handles the confirm choice of the AP-mode Wi-Fi dialog by posting UI code 24576 when the phone
 * is already on the activity's AP SSID, and otherwise starting a Wi-Fi connection.
 */
package com.belraren.android.mobileapp;

import app.support.InputCallback;

class ApModeWifiConfirmListener implements InputCallback {
	final CameraListActivity activity;

	ApModeWifiConfirmListener(CameraListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean accept(String input) {
		AppLog.log("ShowConnectWifiDialogForApMode : Confirm");
		if (activity.app.isConnectedTo(activity.apSsid))
			activity.sendUiCodeDelayed(24576, 0L);
		else
			activity.connectWifi(true);
		return true;
	}
}
