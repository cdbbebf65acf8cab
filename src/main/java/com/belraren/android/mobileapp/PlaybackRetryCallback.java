/*
 * Retry action on the playback screen: it hides the progress bar if it is showing, then sends UI
 * command 24576 with no delay while the device is still on the network named by apSsid, or else
 * opens the Wi-Fi dialog again.
 */
package com.belraren.android.mobileapp;

import android.view.View;

import app.support.InputCallback;

class PlaybackRetryCallback implements InputCallback {
	final PlaybackActivity activity;

	PlaybackRetryCallback(PlaybackActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean accept(String arg0) {
		if (activity.progressVisible)
			activity.progressBar.setVisibility(View.GONE);
		if (activity.globalApp.isConnectedTo(activity.apSsid))
			activity.sendCommandDelayedUi(
					24576, 0);
		else
			activity.showWifiDialog(true);

		return true;
	}
}
