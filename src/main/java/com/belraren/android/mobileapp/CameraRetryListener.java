/*
 * Dialog callback behind a retry button; it triggers the same device rescan as the confirm
 * listener and always accepts the input.
 */
package com.belraren.android.mobileapp;

import app.support.InputCallback;

class CameraRetryListener implements InputCallback {
    final CameraListActivity activity;

    CameraRetryListener(CameraListActivity cameralistactivity) {
        this.activity = cameralistactivity;
    }

    @Override
    public boolean accept(String s) {
        // Retry rescans with 1, identical to confirm.
        activity.rescanDevices(1);
        return true;
    }
}
