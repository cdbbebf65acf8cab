package com.belraren.android.mobileapp;

import app.support.InputCallback;

final class LiveViewRestartCallback implements InputCallback {

    final LiveViewActivity activity;

    LiveViewRestartCallback(LiveViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept(String cat) {
        // Same steps as LiveViewResetCallback: release decoders, set nextPage to 2, then post code
        // 8204.
        activity.releaseDecoders();
        activity.nextPage = 2;
        activity.sendCodeDelayed(8204, 0L);
        return true;
    }
}
