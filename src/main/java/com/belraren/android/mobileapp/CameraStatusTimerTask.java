package com.belraren.android.mobileapp;

import java.util.TimerTask;

public class CameraStatusTimerTask extends TimerTask {

    final CameraListActivity activity;

    public CameraStatusTimerTask(CameraListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity.statusTimer != null) {
            // Cancelling the owning timer makes this a one-shot check.
            this.activity.statusTimer.cancel();
        }

        // Once live view and camera are both ready, no status code is sent.
        if (this.activity.liveViewReady && this.activity.cameraReady) {
            return;
        }

        if (this.activity.cameraStatus == 1) {
            this.activity.sendUiCodeDelayed(12294, 0L);
        } else if (this.activity.cameraStatus == 2) {
            this.activity.sendUiCodeDelayed(12295, 0L);
        }
    }
}
