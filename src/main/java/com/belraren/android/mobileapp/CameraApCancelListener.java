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
        // Cancel reports result 2, while confirm and retry report 1; returning true accepts the
        // input.
        activity.onWifiDialogResult(2);
        return true;
    }
}
