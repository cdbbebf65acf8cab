/*
 * Reacts to a checkbox change in the server list, where checked holds one Boolean per row and
 * index is the row that changed. A checked row that has a stored server copies its name, address
 * and detail into the edit fields, and an unchecked row clears them. With servers present, both
 * cases reload the servers, save with 1 for checked or 0 for unchecked, and make hasSelection
 * follow the check.
 */
package com.belraren.android.mobileapp;

import java.util.ArrayList;

class ListItemCheckListener implements ListResultCallback {
    final ServerSettingsFragment fragment;
    
    ListItemCheckListener(ServerSettingsFragment fragment2) {
        this.fragment = fragment2;
    }

    public boolean onResult(int index, ArrayList checked) {
    	// With no stored servers, only unchecking clears the fields; a check does nothing.
    	if (fragment.serverList.size() == 0) {
    		if ( (Boolean) checked.get(index) != true) {
				fragment.serverTitleField.setText("");
    			fragment.serverAddressField.setText("");
				fragment.serverDescriptionField.setText("");
				
				fragment.hasSelection = false;
			}
    	}
    	else {
			if ((Boolean) checked.get(index) == true) {
				// Entry checked: show the stored server in the fields.
    			if (fragment.serverList.size() > index) {
    				fragment.serverTitleField.setText(((ServerEntry) fragment.serverList.get(index)).name);
    				fragment.serverAddressField.setText(((ServerEntry) fragment.serverList.get(index)).address);
    				fragment.serverDescriptionField.setText(((ServerEntry) fragment.serverList.get(index)).detail);
    			}
				fragment.reloadServers();
				fragment.saveServer(1);
				fragment.hasSelection = true;
			}
    		else {
    			fragment.hasSelection = false;
    			
    			fragment.serverTitleField.setText("");
    			fragment.serverAddressField.setText("");
				fragment.serverDescriptionField.setText("");
				
				fragment.reloadServers();
				fragment.saveServer(0);
    		}
    	}
    	
    	// Always returns false, whichever branch ran.
    	return false;
    }
}
