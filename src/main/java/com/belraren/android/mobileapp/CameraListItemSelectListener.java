package com.belraren.android.mobileapp;

import android.view.View;

import app.remote.RemoteMessage;

class CameraListItemSelectListener implements CameraListItemSelectListener2 {
    final CameraListActivity activity;
    
    CameraListItemSelectListener(CameraListActivity activity2) {
        this.activity= activity2;
    }

    /**
     * Returns false, and logs the reason, while a BLE connection attempt is running, when index
     * has no device, or on any exception.
     */
    public boolean selectItem(int index) {
        boolean validated = true;
        try {
        	if (activity.bleHelper.isTryConnectBle()) {
        		validated = false;
        		AppLog.log("Result : CameraListItemOnClick : getIsTryConnectBle false. ");
        	}
        	else {
            	if (activity.deviceAdapter.getDevice(index) == null) {
            		validated = false;
                    AppLog.log("Result : CameraListItemOnClick : objTempDevice false. ");
            	}
            	else {
                	activity.selectedIndex = index;
                	// Set before 0x3002 is sent, so later selections are refused until the flag is
                	// cleared.
                	activity.bleHelper.setTryConnectBle(true);
                	
                	// selectedIndex was just set to index, so this skips only when index is -1.
                	if (activity.selectedIndex !=-1)
                		activity.setSelectedDevice(activity.selectedIndex, "");
                	RemoteMessage msg = new RemoteMessage(0x3002);
                	activity.sendRemoteCommandDelayed(msg, 0);
                	
                	if (activity.bleConnecting) {
                		activity.loadingView.setVisibility(View.GONE);
                    }
                	activity.selectionMade = true;
            	}
        	}
        }
        catch (Exception exc) {
        	validated = false;
            AppLog.log("Result : CameraListItemOnClick : Exception : " + exc.toString());
        }
        return validated;
    }
}
