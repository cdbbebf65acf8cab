/*
 * Handles the add-server button. When a title and an address are both entered, it scans the app's
 * server list for an entry that shares either value, records a match in duplicate_warning, and
 * then calls verifyServer on the settings fragment. When either field is empty it shows a warning
 * dialog instead.
 */
package com.belraren.android.mobileapp;

import android.view.View;

import app.support.CustomDialog;

class ServerAddClickListener implements View.OnClickListener {
	final ServerSettingsFragment owner;
	boolean duplicate_warning = false;

	ServerAddClickListener(ServerSettingsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {

		if (!owner.serverTitleField.getText().toString()
				.equals("") && !owner.serverAddressField.getText().toString()
				.equals("")) {

			owner.serverList = owner.app.getServerList();

			if (owner.serverList.size() > 0) {

				for (int i = 0; i < owner.serverList.size(); i++) {

					if (owner.serverList.get(i).address.equals(owner.serverAddressField
							.getText().toString())
							|| owner.serverList.get(i).name.equals(owner.serverTitleField
									.getText().toString())) {
						duplicate_warning = true;
						break;
					}
				}
			}

			// verifyServer runs whether or not a duplicate was found.
			owner.verifyServer();

		} else {
			CustomDialog customDialog = new CustomDialog(
					ServerSettingsFragment.appContext, "Warning",
					"Title and address cannot be empty.", false, 150);
			customDialog.setPrimaryButton("Confirm", null);
			customDialog.show();
		}

	}
}
