package com.belraren.android.mobileapp;

import app.support.InputCallback;

final class LiveViewModeCallback implements InputCallback {

    final LiveViewActivity activity;

    LiveViewModeCallback(LiveViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept(String cat) {
        // Preview stops before nextState becomes 2 and restart runs; the input is ignored.
        activity.stopPreview();
        activity.nextState = 2;
        activity.restart();
        return true;
    }
}
