package com.belraren.android.mobileapp;

import android.os.SystemClock;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

class CameraListRefreshListener2 implements SwipeRefreshLayout.OnRefreshListener {
	final CameraListActivity activity;

	CameraListRefreshListener2(CameraListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		if (activity.refreshLocked) {
			activity.swipeRefresh.setRefreshing(false);
			activity.swipeRefresh.setEnabled(false);
			return;
		}
		if (activity.bleEnabled) {
			activity.sendUiMessageDelayed(12288, 3000L);
			SystemClock.sleep(6000);
			activity.initBle();
			AppLog.log("Result : " + ("ui_MsgDef.MSG_UI_BLE_INIT_6."));
			if (activity.selectedDevice != -1) {
				activity.connectDevice(activity.selectedDevice, "");
			}
			activity.selectedDevice = -1;
			activity.swipeRefresh.setRefreshing(false);
		} else
			activity.refreshList();
	}
}
