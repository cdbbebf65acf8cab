/*
 * Handles taps on the camera list by marking the tapped row as selected and redrawing the adapter,
 * but ignores every tap while a camera connection is in progress.
 */
package com.belraren.android.mobileapp;

import android.view.View;
import android.widget.AdapterView;

public class CameraListItemClickListener implements AdapterView.OnItemClickListener {
    final CameraListActivity activity;
 
    public CameraListItemClickListener(CameraListActivity activity2) {
        this.activity= activity2;
    }

    public void onItemClick(AdapterView arg0, View arg1, int position, long index) {
		if (activity.app.isConnectingToCamera() == false) {
	    	//check selected one (selectItem unchecks the others).
	    	activity.adapter.selectItem(position, true);
	    	activity.adapter.refresh();
		}
    }
}
