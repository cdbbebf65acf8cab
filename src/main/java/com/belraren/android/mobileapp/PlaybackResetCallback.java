package com.belraren.android.mobileapp;

import app.support.InputCallback;

final class PlaybackResetCallback implements InputCallback {

    final PlaybackActivity activity;

    PlaybackResetCallback(PlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept(String s) {
        // Same as PlaybackModeCallback: jumpPage 2, then exitPlayback; the input is ignored.
        activity.jumpPage = 2;
        activity.exitPlayback();
        return true;
    }
}
