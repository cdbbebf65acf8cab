/*
 * Click listener for the connect page. It sets the global apMode and stationMode flags from the
 * station-mode button, then asks the activity to attempt a connection. Any exception is logged
 * rather than passed on.
 */
package com.belraren.android.mobileapp;

import android.view.View;

//UI:Button.
class ConnectButtonListener implements View.OnClickListener {
	final ConnectActivity connectActivity;

	ConnectButtonListener(ConnectActivity connectActivity) {
		this.connectActivity = connectActivity;
	}

	@Override
	public void onClick(View v) {
		AppLog.log("Result : press connect button on connect page!");

		this.connectActivity.urlField.getText().toString();

		// The two flags are always set as an opposite pair: checked gives apMode 0 and stationMode
		// 1, unchecked gives 1 and 0.
		if (this.connectActivity.stationModeButton.isChecked()) {
			mobileapp.apMode = 0;
			mobileapp.stationMode = 1;
		} else {
			mobileapp.apMode = 1;
			mobileapp.stationMode = 0;
		}

		try {
			this.connectActivity.attemptConnect();
		} catch (Exception ex) {
			AppLog.log("Result : connect attempt failed on connect page: " + ex);
		}
	}
}
