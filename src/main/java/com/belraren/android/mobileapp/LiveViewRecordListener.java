/*
 * Handles confirmation in live view. In station mode 0, calls alternate: with connectAttempts at 0
 * it posts UI code 40960 and raises the count to 1, and the next call sets wifiRetryNeeded, posts
 * 8207 and resets the count to 0. Other station modes post 8206. In both branches the progress bar
 * becomes visible (0 is View.VISIBLE) when showProgress is set.
 */
package com.belraren.android.mobileapp;

import app.support.InputCallback;

class LiveViewRecordListener implements InputCallback {
    final LiveViewActivity activity;

    LiveViewRecordListener(LiveViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept(String value) {
        if (mobileapp.stationMode == 0) {
            if (activity.connectAttempts < 1) {
                activity.sendUiCodeDelayed(40960, 0L);
                activity.connectAttempts++;
            } else {
                activity.wifiRetryNeeded = true;
                activity.sendCodeDelayed(8207, 0L);
                activity.connectAttempts = 0;
            }
            if (activity.showProgress) {
                activity.progressBar.setVisibility(0);
            }
        } else {
            activity.sendCodeDelayed(8206, 0L);
            if (activity.showProgress) {
                activity.progressBar.setVisibility(0);
            }
        }
        return true;
    }
}
