/*
 * Confirm callback that targets page 2, both on the activity and as the app's jump page, before
 * starting the connection check, and returns true.
 */
package com.belraren.android.mobileapp;

import app.support.InputCallback;

class CategoryConfirmListener implements InputCallback {

	final CategoryActivity activity;

	CategoryConfirmListener(CategoryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean accept(String value) {
		activity.nextPage = 2;
		activity.app.setJumpPage(2);
		activity.startConnectionCheck();
		return true;
	}
}
