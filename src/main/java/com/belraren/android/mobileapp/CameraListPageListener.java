package com.belraren.android.mobileapp;

import app.support.InputCallback;

/**
 * Dialog callback that ignores its input and reports result 1, unlike the other camera list
 * callbacks.
 */
class CameraListPageListener implements InputCallback {
    final CameraListActivity activity;

    CameraListPageListener(CameraListActivity cameraListActivity) {
        this.activity = cameraListActivity;
    }

    @Override // app.support.InputCallback
    public boolean accept(String str) {
        this.activity.onDialogResult(1);
        return true;
    }
}
