package com.belraren.android.mobileapp;

import app.support.InputCallback;

class CameraRetryListener implements InputCallback {
    final CameraListActivity activity;

    CameraRetryListener(CameraListActivity cameralistactivity) {
        this.activity = cameralistactivity;
    }

    @Override
    public boolean accept(String s) {
        // Retry reports result 1, identical to confirm.
        activity.onWifiDialogResult(1);
        return true;
    }
}
