package com.belraren.android.mobileapp;

import android.view.View;
import android.widget.AdapterView;

public class CameraListItemClickListener implements AdapterView.OnItemClickListener {
    final CameraListActivity activity;
 
    public CameraListItemClickListener(CameraListActivity activity2) {
        this.activity= activity2;
    }

    public void onItemClick(AdapterView arg0, View arg1, int position, long index) {
		// Taps are ignored during a BLE connection attempt. Otherwise all selections are cleared
		// first, so only the tapped item stays selected.
		if (activity.bleHelper.isTryConnectBle() == false) {
	    	//uncheck.
	    	activity.deviceAdapter.clearSelection();
	    	//check selected one.
	    	activity.deviceAdapter.setSelected(position, true);
	    	activity.deviceAdapter.refresh();
		}
    }
}
