/*
 * Dialog callback that ends the camera session: it clears keepConnected, queues UI code 12290 with
 * no delay, moves to the login screen, and then resets both the connect-requested and
 * connect-started flags.
 */
package com.belraren.android.mobileapp;

import app.support.InputCallback;

class CameraDisconnectListener implements InputCallback {
    final CameraListActivity activity;

    CameraDisconnectListener(CameraListActivity cameralistactivity) {
        this.activity = cameralistactivity;
    }

    @Override
    public boolean accept(String s) {
        activity.keepConnected = false;
        activity.sendUiCodeDelayed(12290, 0L);
        activity.jumpToLogin();
        activity.connectRequested = false;
        activity.connectStarted = false;
        return true;
    }
}
