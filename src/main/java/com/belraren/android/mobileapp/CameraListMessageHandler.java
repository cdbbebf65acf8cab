/*
 * Handler on the given looper that forwards each message to the activity's handleScanMessage,
 * dropping it once the activity's destroyed flag is set.
 */
package com.belraren.android.mobileapp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class CameraListMessageHandler extends Handler {
	
	final CameraListActivity activity;
	
	CameraListMessageHandler(CameraListActivity activity1, Looper looper) {
		super(looper);
		activity = activity1;
	}

	@Override
    public void  handleMessage(Message msg) {
        super.handleMessage(msg);
        if(activity.destroyed)
        	return;
        activity.handleScanMessage(msg);
    }
}
