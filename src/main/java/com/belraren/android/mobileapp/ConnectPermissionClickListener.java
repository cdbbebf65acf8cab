/*
 * On click, asks the system for the contacts-read permission with request code 0. The answer
 * arrives in the activity's onRequestPermissionsResult; the method is marked for API 23, where
 * requestPermissions exists.
 */
package com.belraren.android.mobileapp;

import android.Manifest;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

class ConnectPermissionClickListener implements View.OnClickListener {
	final ConnectActivity activity;

	ConnectPermissionClickListener(ConnectActivity activity) {
		this.activity = activity;
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onClick(View v) {
		activity.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 0);
	}
}
