/*
 * Dialog callback that hides the progress bar if it is shown. It then posts UI code 24576 when the
 * app is connected to the activity's access point SSID, or shows Wi-Fi instructions otherwise, and
 * always returns true.
 */
package com.belraren.android.mobileapp;

import android.view.View;

import app.support.InputCallback;

class CategoryBackListener2 implements InputCallback {
	final CategoryActivity activity;
	
	CategoryBackListener2(CategoryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean accept(String value) {
		if(activity.showProgress)
			activity.progressBar.setVisibility(View.GONE);
		if(activity.app.isConnectedTo(activity.apSsid))
			activity.sendUiCodeDelayed(24576, 0L);
		else
			activity.showWifiInstructions(true);
		return true;
	}
}
