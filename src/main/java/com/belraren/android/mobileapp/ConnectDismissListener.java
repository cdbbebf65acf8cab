/*
 * Dismiss listener for a connect-screen dialog; it does nothing when the dialog closes.
 */
package com.belraren.android.mobileapp;

import android.content.DialogInterface;

class ConnectDismissListener implements DialogInterface.OnDismissListener {
	final ConnectActivity activity;

	ConnectDismissListener(ConnectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}
}
