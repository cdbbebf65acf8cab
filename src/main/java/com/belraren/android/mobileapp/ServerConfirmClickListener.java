/*
 * Confirm-button handler in server settings. With no selection it goes straight to login. With a
 * selection it reloads the server list from the app. An empty list shows a save warning, and no
 * WiFi shows a WiFi warning. Otherwise an address that differs from serverUrl is verified with
 * connectPending set, while an unchanged address goes to login.
 */
package com.belraren.android.mobileapp;

import android.view.View;

import app.support.CustomDialog;

import com.belraren.android.mobileappBWC.R;


class ServerConfirmClickListener implements View.OnClickListener {
    final ServerSettingsFragment fragment;
    
    ServerConfirmClickListener(ServerSettingsFragment fragment2) {
        this.fragment= fragment2;
    }

    public void onClick(View arg0) {
    	CustomDialog prompt;
        
    	if (fragment.hasSelection) {
	    	// Refetches so the emptiness check reflects the currently saved servers, not a stale
	    	// copy.
	    	fragment.serverList = fragment.app.getServerList();
	    	
	    	if (fragment.serverList.size() != 0) {
	    		if (fragment.app.isWifiReady()) {
	    			AppLog.log("mPreviousUrl=" + fragment.serverUrl +
	    					",mAddress=" + fragment.serverAddressField.getText().toString());
					// Compares the address field with serverUrl; only a changed address triggers
					// verifyServer.
					if (!fragment.serverUrl.equals(fragment.serverAddressField.getText().toString())) {
						fragment.connectPending = true;
						fragment.verifyServer();
					}
					else
						fragment.startLoginActivity();
					
					// Resets the back button image after either path once WiFi is ready.
					fragment.settingBackImageButton.setImageResource(R.drawable.back01);
	    		}
	    		else {
	        		prompt = new CustomDialog(ServerSettingsFragment.appContext, 
		        		"Warning", "Please check WiFi AP!",
		        		false, 25*6);
	        		prompt.setPrimaryButton("Confirm", null);
	        		prompt.show();
	    		}
	    	}
	    	else {
        		prompt = new CustomDialog(ServerSettingsFragment.appContext, 
	        		"Warning", "Please save server.",
	        		false, 25*6);
        		prompt.setPrimaryButton("Confirm", null);
        		prompt.show();
    		}
    	}
    	else
    		fragment.startLoginActivity();
    }
}
