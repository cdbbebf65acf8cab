package com.belraren.android.mobileapp;

import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import app.ble.ScanDevice;
import app.ble.ScanResultBatch;
import app.remote.RemoteMessage;
import app.remote.ResultHolder;

class CameraListBleScanTask extends TimerTask {
	final CameraListActivity activity;
	
	CameraListBleScanTask(CameraListActivity activitz) {
		activity = activitz;
	}
	
	@Override
    public void run() {
		try {
			// On interruption or failure, deviceNameList keeps its earlier value.
			activity.deviceNameList = activity.scanDeviceNames();
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
        }
		AppLog.log("Result : bleScanUpdateTimer_start:psDeviceNameList.size()="+activity.deviceNameList.size());
		// Handles each request once: the pending flag is cleared before results are sent.
		if(!activity.bleScanPending) {
			AppLog.log("Result : bleScanUpdateTimer_start return");
			return;
		}
		activity.bleScanPending = false;
		
		RemoteMessage rm = new RemoteMessage(18181);
		ScanResultBatch srl = new ScanResultBatch();
		for(int i=0;i<activity.bgBleScanList.size();i++){
			AppLog.log("Result : bleScanUpdateTimer_start bgBleScanList("+i+")"+((ScanDevice) activity.bgBleScanList.get(i)).name);
		}
		
		// Copies the background list into a new batch, which is posted under "deviceList" before
		// onBleScanDone runs.
		for(int i=0;i<activity.bgBleScanList.size();i++) {
			if(activity.bgBleScanList.size() > 0)
				srl.add((ScanDevice) activity.bgBleScanList.get(i));
		}
		rm.putResult("deviceList", new ResultHolder(srl));
		activity.postMessage(rm);
		activity.onBleScanDone();
	}
}
