package com.belraren.android.mobileapp;

import app.support.InputCallback;

class CameraDialogConfirmListener implements InputCallback {
    final CameraListActivity activity;

    CameraDialogConfirmListener(CameraListActivity cameralistactivity) {
        this.activity = cameralistactivity;
    }

    @Override
    public boolean accept(String s) {
        // Reports result 1, the same code the retry listener sends.
        activity.onWifiDialogResult(1);
        return true;
    }
}
