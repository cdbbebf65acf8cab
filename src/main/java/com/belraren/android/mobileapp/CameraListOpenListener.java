package com.belraren.android.mobileapp;

import app.support.InputCallback;

/**
 * Dialog callback that ignores its input and reports result 2 to the camera list.
 */
class CameraListOpenListener implements InputCallback {
    final CameraListActivity activity;

    CameraListOpenListener(CameraListActivity cameraListActivity) {
        this.activity = cameraListActivity;
    }

    @Override // app.support.InputCallback
    public boolean accept(String str) {
        this.activity.onDialogResult(2);
        return true;
    }
}
