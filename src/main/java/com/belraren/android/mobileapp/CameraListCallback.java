/*
 * Hands dialog input back to CameraListActivity as a request to rescan for devices; the text it
 * receives plays no part.
 */
package com.belraren.android.mobileapp;

import app.support.InputCallback;

final class CameraListCallback implements InputCallback {

    final CameraListActivity activity;

    CameraListCallback(CameraListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept(String p) {
        // Ignores the input, rescans with 2 and always accepts.
        activity.rescanDevices(2);
        return true;
    }
}
