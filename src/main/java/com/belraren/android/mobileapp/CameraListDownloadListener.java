/*
 * Dialog callback that ignores its input string. It builds a new remote message with code 16644,
 * passes it to the camera list activity's sendCommand, and then reports the input as accepted.
 */
package com.belraren.android.mobileapp;

import app.remote.RemoteMessage;
import app.support.InputCallback;

class CameraListDownloadListener implements InputCallback {
    final CameraListActivity activity;

    CameraListDownloadListener(CameraListActivity cameraListActivity) {
        this.activity = cameraListActivity;
    }

    @Override // app.support.InputCallback
    public boolean accept(String str) {
        RemoteMessage remoteMessage = new RemoteMessage(16644);
        this.activity.sendCommand(remoteMessage);
        return true;
    }
}
