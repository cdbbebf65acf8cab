package com.belraren.android.mobileapp;

import app.support.InputCallback;

final class CameraListRetryCallback2 implements InputCallback {

    final CameraListActivity activity;

    CameraListRetryCallback2(CameraListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept(String p) {
        // Same effect as CameraListCallback: rescans with 2 and always accepts.
        activity.rescanDevices(2);
        return true;
    }
}
