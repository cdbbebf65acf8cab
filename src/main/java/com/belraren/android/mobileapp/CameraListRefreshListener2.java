/*
 * Handles the pull-to-refresh gesture on the camera list. When refresh is locked it cancels the
 * gesture, when the list is ready it schedules a UI message and a delayed rescan, and otherwise it
 * falls back to swipeScan.
 */
package com.belraren.android.mobileapp;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

class CameraListRefreshListener2 implements SwipeRefreshLayout.OnRefreshListener {
	final CameraListActivity activity;

	CameraListRefreshListener2(CameraListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		// Disabling the layout also blocks further pulls until the scroll listener enables it
		// again.
		if (activity.refreshLocked) {
			activity.swipeLayout.setRefreshing(false);
			activity.swipeLayout.setEnabled(false);
			return;
		}
		if (activity.listReady) {
			activity.sendUiCodeDelayed(12288, 3000L);
			// The rest runs 6 s later on the UI thread, which is not held meanwhile.
			activity.uiHandler.postDelayed(() -> {
				activity.startScanTask();
				AppLog.log("Result : " + ("ui_MsgDef.MSG_UI_BLE_INIT_6."));
				if (activity.selectIndex != -1) {
					activity.updateConnectStatus(activity.selectIndex, "");
				}
				activity.selectIndex = -1;
				activity.swipeLayout.setRefreshing(false);
			}, 6000);
		} else
			activity.swipeScan();
	}
}
