package com.belraren.android.mobileapp;

import app.support.InputCallback;

final class PlaybackModeCallback implements InputCallback {

    final PlaybackActivity activity;

    PlaybackModeCallback(PlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept(String s) {
        // exitCode is set to 2 before exitPlayback runs; the input is ignored.
        activity.exitCode = 2;
        activity.exitPlayback();
        return true;
    }
}
