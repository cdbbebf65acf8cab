/*
 * Dialog callback for a confirm button on the camera list screen; it asks CameraListActivity to
 * rescan devices with mode 1 and always accepts the input.
 */
package com.belraren.android.mobileapp;

import app.support.InputCallback;

class CameraDialogConfirmListener implements InputCallback {
    final CameraListActivity activity;

    CameraDialogConfirmListener(CameraListActivity cameralistactivity) {
        this.activity = cameralistactivity;
    }

    @Override
    public boolean accept(String s) {
        // Rescans with 1, as the retry listener does.
        activity.rescanDevices(1);
        return true;
    }
}
