/*
 * Click handler that empties the server title, address and description fields and reloads the
 * fragment's server list from the app.
 */
package com.belraren.android.mobileapp;

import android.view.View;

class ClearFieldsClickListener implements android.view.View.OnClickListener {

	final ServerSettingsFragment fragment;
	
	ClearFieldsClickListener(ServerSettingsFragment activity1) {
		fragment = activity1;
	}

	@Override
	public void onClick(View view) {
		fragment.serverTitleField.setText("");
		fragment.serverAddressField.setText("");
		fragment.serverDescriptionField.setText("");
		fragment.serverList = fragment.app.getServerList();
	}
	
}
