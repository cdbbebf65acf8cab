/*
 * Dialog callback that keeps the camera link alive: it turns auto-reconnect off and then on again,
 * sets the reconnect timeout to 600000 ms (10 minutes), and marks keepConnected so the activity
 * keeps the session.
 */
package com.belraren.android.mobileapp;

import app.support.InputCallback;

class CameraReconnectListener implements InputCallback {
    final CameraListActivity activity;

    CameraReconnectListener(CameraListActivity cameralistactivity) {
        this.activity = cameralistactivity;
    }

    @Override
    public boolean accept(String s) {
        activity.app.setAutoReconnect(false);
        activity.app.setAutoReconnect(true);
        activity.app.setReconnectTimeout(600000L);
        activity.keepConnected = true;
        return true;
    }
}
