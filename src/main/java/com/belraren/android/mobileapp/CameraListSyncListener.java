package com.belraren.android.mobileapp;

import app.support.InputCallback;

/**
 * Dialog callback that ignores its input and rescans with 2 (camera wifi off first).
 */
class CameraListSyncListener implements InputCallback {
    final CameraListActivity activity;

    CameraListSyncListener(CameraListActivity cameraListActivity) {
        this.activity = cameraListActivity;
    }

    @Override // app.support.InputCallback
    public boolean accept(String str) {
        this.activity.rescanDevices(2);
        return true;
    }
}
