package com.belraren.android.mobileapp;

import app.support.InputCallback;

final class LiveViewResetCallback implements InputCallback {

    final LiveViewActivity activity;

    LiveViewResetCallback(LiveViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept(String cat) {
        // Stops preview and sets nextState to 2 before code 8204 is posted with no delay.
        activity.stopPreview();
        activity.nextState = 2;
        activity.sendCodeDelayed(8204, 0L);
        return true;
    }
}
