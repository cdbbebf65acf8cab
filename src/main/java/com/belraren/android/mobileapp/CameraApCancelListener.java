package com.belraren.android.mobileapp;

import app.support.InputCallback;

class CameraApCancelListener implements InputCallback {
    final CameraListActivity activity;

    CameraApCancelListener(CameraListActivity cameralistactivity) {
        this.activity = cameralistactivity;
    }

    @Override
    public boolean accept(String s) {
        AppLog.log("ShowConnectWifiDialogForApMode : Cancel");
        // Cancel rescans with 2 (camera wifi off first), while confirm and retry use 1; returning true accepts the
        // input.
        activity.rescanDevices(2);
        return true;
    }
}
