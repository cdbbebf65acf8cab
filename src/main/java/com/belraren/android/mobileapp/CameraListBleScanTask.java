/*
 * Timer task that reloads the activity's assigned camera names on every run. Only when the
 * activity has flagged a new camera does it pack the current BLE scan list into a message with
 * code 18181 under the key "deviceList", send it to the UI and start the ping timer.
 */
package com.belraren.android.mobileapp;

import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import app.ble.ScanDevice;
import app.ble.ScanResultBatch;
import app.remote.RemoteMessage;
import app.remote.ResultHolder;

class CameraListBleScanTask extends TimerTask {
	final CameraListActivity activity;
	
	CameraListBleScanTask(CameraListActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public void run() {
		// Names are reloaded before the flag check, so assignedNames stays current even on runs
		// that send nothing.
		activity.assignedNames = activity.loadCameraNames();
		AppLog.log("Result : bleScanUpdateTimer_start:psDeviceNameList.size()="+activity.assignedNames.size());
		if(!activity.newCameraToUpdate) {
			AppLog.log("Result : bleScanUpdateTimer_start return");
			return;
		}
		// The flag is cleared before sending, so later runs return early until the activity sets
		// it again.
		activity.newCameraToUpdate = false;
		
		RemoteMessage rm = new RemoteMessage(18181);
		ScanResultBatch srl = new ScanResultBatch();
		for(int i=0;i<activity.bleScanList.size();i++){
			AppLog.log("Result : bleScanUpdateTimer_start bgBleScanList("+i+")"+((ScanDevice) activity.bleScanList.get(i)).name);
		}
		
		for(int i=0;i<activity.bleScanList.size();i++) {
			if(activity.bleScanList.size() > 0)
				srl.add((ScanDevice) activity.bleScanList.get(i));
		}
		// An empty scan list still sends the message, carrying an empty batch.
		rm.putResult("deviceList", new ResultHolder(srl));
		activity.sendUiCommand(rm);
		activity.startPingTimer();
	}
}
