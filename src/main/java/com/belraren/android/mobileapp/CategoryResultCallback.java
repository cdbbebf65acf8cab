/*
 * Treats any dialog answer the same: sets nextPage to 2, sends UI code 8204 at once and reports
 * the input handled.
 */
package com.belraren.android.mobileapp;

import app.support.InputCallback;

class CategoryResultCallback implements InputCallback {
	
	final CategoryActivity activity;
	
	CategoryResultCallback(CategoryActivity headerView){
		activity = headerView;
	}
	
	@Override
	public boolean accept(String response) {
		activity.nextPage = 2;
		activity.sendUiCodeDelayed(8204, 0L);
		return true;
	}

}
