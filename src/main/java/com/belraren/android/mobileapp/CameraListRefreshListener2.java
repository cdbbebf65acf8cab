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
			activity.swipeLayout.setRefreshing(false);
			activity.swipeLayout.setEnabled(false);
			return;
		}
		if (activity.listReady) {
			activity.sendUiCodeDelayed(12288, 3000L);
			SystemClock.sleep(6000);
			activity.startScanTask();
			AppLog.log("Result : " + ("ui_MsgDef.MSG_UI_BLE_INIT_6."));
			if (activity.selectIndex != -1) {
				activity.updateConnectStatus(activity.selectIndex, "");
			}
			activity.selectIndex = -1;
			activity.swipeLayout.setRefreshing(false);
		} else
			activity.swipeScan();
	}
}
