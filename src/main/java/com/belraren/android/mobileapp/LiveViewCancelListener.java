/*
 * Cancel callback for the live view disconnect dialog that restores the back button's normal
 * image, reaching the activity through the listener that built the dialog.
 */
package com.belraren.android.mobileapp;

import app.support.InputCallback;

import com.belraren.android.mobileappBWC.R;

class LiveViewCancelListener implements InputCallback {
	final LiveViewDisconnectClickListener activity;

	LiveViewCancelListener(LiveViewDisconnectClickListener activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean accept(String value) {
		activity.activity.backButton.setImageResource(R.drawable.back01);
		return true;
	}
}
