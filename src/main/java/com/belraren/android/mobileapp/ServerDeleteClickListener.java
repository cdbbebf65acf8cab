/*
 * Handles the delete-server button. It refuses when one server or fewer remain. Otherwise it
 * deletes the selected server by the name in the title field, clears the form and the selection
 * and reloads the list. The adapter is refreshed on every path.
 */
package com.belraren.android.mobileapp;

import android.view.View;

import app.support.CustomDialog;

class ServerDeleteClickListener implements View.OnClickListener {
	final ServerSettingsFragment owner;

	ServerDeleteClickListener(ServerSettingsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// The list is fetched again first, so the count check sees the current servers.
		owner.serverList = owner.app.getServerList();

		if (owner.serverList.size() <= 1) {
			CustomDialog customDialog = new CustomDialog(ServerSettingsFragment.appContext,
					"Warning",
					"This is last server setting, you can't delete it.", false,
					150);
			customDialog.setPrimaryButton("Confirm", null);
			customDialog.show();
		} else {
			if (owner.hasSelection) {
				owner.app.deleteServer(owner.serverTitleField.getText()
						.toString());
										owner.serverAddressField.setText("");
										owner.serverTitleField.setText("");
										owner.serverDescriptionField.setText("");
										owner.hasSelection = false;
			
									owner.refreshServerList();
			
							} else {
							
								CustomDialog customDialog = new CustomDialog(
										ServerSettingsFragment.appContext, "Warning", "Please select server.",
										false, 150);
								customDialog.setPrimaryButton("Confirm", null);
								customDialog.show();
							}
			
						}
			
						// Runs after both branches, including the refusals, so the adapter
						// refreshes on every click.
						owner.serverAdapter.refresh();
					}
			}
