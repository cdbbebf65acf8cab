package com.belraren.android.mobileapp;

import app.support.InputCallback;

final class LiveViewNavigateCallback implements InputCallback {

    final LiveViewActivity activity;

    LiveViewNavigateCallback(LiveViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept(String cat) {
        // Same as LiveViewModeCallback: stop preview, set nextState to 2, then restart.
        activity.stopPreview();
        activity.nextState = 2;
        activity.restart();
        return true;
    }
}
