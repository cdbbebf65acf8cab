/*
 * Dialog callback that uses neither the value nor its owning fragment and simply returns true.
 */
package com.belraren.android.mobileapp;

import app.support.InputCallback;

class NoOpDialogListener implements InputCallback {
	final ServerSettingsFragment owner;

	NoOpDialogListener(ServerSettingsFragment ownr) {
		owner = ownr;
	}
	
	@Override
	public boolean accept(String value) {
		return true;
	}
}
