package com.belraren.android.mobileapp;

import app.support.InputCallback;

final class PlaybackModeCallback implements InputCallback {

    final PlaybackActivity activity;

    PlaybackModeCallback(PlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept(String s) {
        // jumpPage is set to 2 before exitPlayback runs; the input is ignored.
        activity.jumpPage = 2;
        activity.exitPlayback();
        return true;
    }
}
