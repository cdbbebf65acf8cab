/*
 * Timer task that records whether a host is reachable, taken from the ping.host.alt system
 * property or a default, and posts UI code 8240 while no camera names are assigned.
 */
package com.belraren.android.mobileapp;

import java.util.TimerTask;

class CameraListScanTask extends TimerTask {
	final CameraListActivity activity;
	
	CameraListScanTask(CameraListActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public void run() {
			activity.internetAvailable = activity.checkHost(System.getProperty("ping.host.alt", "tw.yahoo.com"));
			if(activity.assignedNames.size() <= 0) {
				activity.sendUiCodeDelayed(8240, 0);
			}
	}
}
