/*
 * On confirmation, clears the app's file-loading flag and sets page 2 on both the activity and the
 * app's jump page. It then starts the activity's connection check.
 */
package com.belraren.android.mobileapp;

import app.support.InputCallback;

class CategoryLoadingListener implements InputCallback {
	final CategoryActivity activity;

	CategoryLoadingListener(CategoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean accept(String value) {
		AppLog.log("Result : setisloadingfileNow3(false)");
		activity.app.setLoadingFileNow(false);
		activity.nextPage = 2;
		activity.app.setJumpPage(2);
		activity.startConnectionCheck();
		return true;
	}
}
