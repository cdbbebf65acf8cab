/*
 * Saves the connection setting with value 1, a fixed server address, the current AP and station
 * modes and no extra data. It then moves to the login screen.
 */
package com.belraren.android.mobileapp;

import app.support.InputCallback;

class ConnectLoginListener implements InputCallback {
    final ConnectActivity activity;

    ConnectLoginListener(ConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept(String value) {
        activity.app.saveSetting(1L, "http://server.example", mobileapp.apMode,
                mobileapp.stationMode, null);
        activity.jumpToLogin();
        return true;
    }
}
