/*
 * Click listener that switches the Wi-Fi mode UI to AP mode. It swaps the checked and unchecked
 * indicators, shows the password field and its note, sets mainApp.apMode to 1, and only then
 * passes that value to setWifiMode.
 */
package com.belraren.android.mobileapp;

import android.view.View;

class ViewToggleClickListener implements View.OnClickListener {
	final WifiModeFragment host;

	ViewToggleClickListener(WifiModeFragment host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		host.stationModeChecked.setVisibility(View.INVISIBLE);
		host.stationModeUnchecked.setVisibility(View.VISIBLE);
		host.apModeUnchecked.setVisibility(View.INVISIBLE);
		host.apModeChecked.setVisibility(View.VISIBLE);
		host.mainApp.apMode = 1;
		host.passwordEdit.setVisibility(View.VISIBLE);
		host.passwordNote.setVisibility(View.VISIBLE);

		host.mainApp.setWifiMode(host.mainApp.apMode);
	}
}
