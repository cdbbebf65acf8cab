/*
 * Input callback that ignores the message text, sets the playback activity's jumpPage to 2,
 * schedules UI commands 8234 and 8204, and always returns true.
 */
package com.belraren.android.mobileapp;

import app.support.InputCallback;

class PlaybackListener implements InputCallback {
    final PlaybackActivity activity;

    PlaybackListener(PlaybackActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public boolean accept(String msg) {
        this.activity.jumpPage = 2;
        // 8234 goes out at once; 8204 follows 500 ms later, after jumpPage is 2.
        this.activity.sendCommandDelayedUi(8234, 0L);
        this.activity.sendCommandDelayedUi(8204, 500L);
        return true;
    }
}
