package com.belraren.android.mobileapp;

import app.support.InputCallback;

class CameraListRetryListener2 implements InputCallback {
	final CameraListActivity activity;

	CameraListRetryListener2(CameraListActivity activitz) {
		activity = activitz;
	}
	
	/**
	 * Same as the OK listener: reports dialog result 2 whatever the value.
	 */
	@Override
	public boolean accept(String value) {
		activity.onDialogResult(2);
		return true;
	}
}
