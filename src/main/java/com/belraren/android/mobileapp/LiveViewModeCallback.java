package com.belraren.android.mobileapp;

import app.support.InputCallback;

final class LiveViewModeCallback implements InputCallback {

    final LiveViewActivity activity;

    LiveViewModeCallback(LiveViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept(String cat) {
        // Decoders are released before nextPage becomes 2 and exitLiveView runs; the input is ignored.
        activity.releaseDecoders();
        activity.nextPage = 2;
        activity.exitLiveView();
        return true;
    }
}
