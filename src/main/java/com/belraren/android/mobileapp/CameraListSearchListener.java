package com.belraren.android.mobileapp;

import app.support.InputCallback;

/**
 * Dialog callback for the camera list that clears the selected row's status before rescanning
 * with 2.
 */
class CameraListSearchListener implements InputCallback {
    final CameraListActivity activity;

    CameraListSearchListener(CameraListActivity cameraListActivity) {
        this.activity = cameraListActivity;
    }

    @Override // app.support.InputCallback
    public boolean accept(String str) {
        CameraListActivity cameraListActivity = this.activity;
        // -1 means no row is selected, so there is no status text to clear.
        int i = cameraListActivity.selectIndex;
        if (i != -1) {
            cameraListActivity.updateConnectStatus(i, "");
        }
        this.activity.rescanDevices(2);
        return true;
    }
}
