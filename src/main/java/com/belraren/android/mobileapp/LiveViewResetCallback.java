package com.belraren.android.mobileapp;

import app.support.InputCallback;

final class LiveViewResetCallback implements InputCallback {

    final LiveViewActivity activity;

    LiveViewResetCallback(LiveViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept(String cat) {
        // Releases decoders and sets nextPage to 2 before code 8204 is posted with no delay.
        activity.releaseDecoders();
        activity.nextPage = 2;
        activity.sendCodeDelayed(8204, 0L);
        return true;
    }
}
