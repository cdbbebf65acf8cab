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
            // With connectStatus 0, presses alternate: the first sends remote code 40960, the next
            // posts 8207 for reconnect and resets the counter.
            if (activity.retryCount < 1) {
                activity.sendRemoteCodeDelayed(40960, 0L);
                activity.retryCount++;
            } else {
                activity.reconnectRequested = true;
                activity.sendUiCodeDelayed(8207, 0L);
                activity.retryCount = 0;
            }
            if (activity.indicatorVisible) {
                activity.indicatorView.setVisibility(0);
            }
        } else {
            activity.sendUiCodeDelayed(8206, 0L);
            if (activity.indicatorVisible) {
                activity.indicatorView.setVisibility(0);
            }
        }
        return true;
    }
}
