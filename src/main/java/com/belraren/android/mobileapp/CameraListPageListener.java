package com.belraren.android.mobileapp;

import app.support.InputCallback;

/**
 * Dialog callback that ignores its input and rescans with 1, unlike the other camera list
 * callbacks.
 */
class CameraListPageListener implements InputCallback {
    final CameraListActivity activity;

    CameraListPageListener(CameraListActivity cameraListActivity) {
        this.activity = cameraListActivity;
    }

    @Override // app.support.InputCallback
    public boolean accept(String str) {
        this.activity.rescanDevices(1);
        return true;
    }
}
