/*
 * Cancel callback for the disconnect dialog that restores the back button's normal image. It
 * reaches the activity through the click listener that built the dialog.
 */
package com.belraren.android.mobileapp;

import app.support.InputCallback;

import com.belraren.android.mobileappBWC.R;

class CategoryCancelListener implements InputCallback {
	final CategoryDisconnectClickListener activity;

	CategoryCancelListener(CategoryDisconnectClickListener activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean accept(String value) {
		activity.activity.backButton.setImageResource(R.drawable.back01);
		return true;
	}
}
