/*
 * Handler bound to the given looper that passes each message, after base handling, to the
 * activity's handleUiMessage.
 */
package com.belraren.android.mobileapp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class CameraListHandler extends Handler {
	
	final CameraListActivity activity;
	
	CameraListHandler(CameraListActivity activity1, Looper looper) {
		super(looper);
		activity = activity1;
	}

	@Override
    public void  handleMessage(Message msg) {
        super.handleMessage(msg);
        activity.handleUiMessage(msg);
    }
}
