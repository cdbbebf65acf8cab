/*
 * Timer task that cancels the activity's connect timer, then returns when both bleWakeUp and
 * bleConnected are set, and otherwise posts a UI code chosen by connectState.
 */
package com.belraren.android.mobileapp;

import java.util.TimerTask;

public class CameraStatusTimerTask extends TimerTask {

    final CameraListActivity activity;

    public CameraStatusTimerTask(CameraListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity.connectTimer != null) {
            this.activity.connectTimer.cancel();
        }

        if (this.activity.bleWakeUp && this.activity.bleConnected) {
            return;
        }

        // State 1 posts 12294 and state 2 posts 12295, both with no delay; any other state posts
        // nothing.
        if (this.activity.connectState == 1) {
            this.activity.sendUiCodeDelayed(12294, 0L);
        } else if (this.activity.connectState == 2) {
            this.activity.sendUiCodeDelayed(12295, 0L);
        }
    }
}
