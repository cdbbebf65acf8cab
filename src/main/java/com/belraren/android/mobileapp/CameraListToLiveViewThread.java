package com.belraren.android.mobileapp;

import android.content.Intent;

import com.belraren.android.mobileappBWC.R;

public class CameraListToLiveViewThread extends Thread {
	final CameraListActivity activity;

	public CameraListToLiveViewThread(CameraListActivity cameraListSelf) {
		super();
		activity = cameraListSelf;
	}

	@Override
	public void run() {
		synchronized (this) {
			// Sends 8234, then clears bleInitRetry, then opens live view. Finishing the list
			// afterwards keeps back from returning to it.
			activity.sendUiCodeDelayed(8234, 0L);
			activity.bleInitRetry = false;
			Intent i = new Intent(activity, LiveViewActivity.class);
			activity.startActivity(i);
			activity.finish();
			activity.overridePendingTransition(R.transition.pull_in_right, R.transition.push_out_left);
			notify();
		}
	}
}
