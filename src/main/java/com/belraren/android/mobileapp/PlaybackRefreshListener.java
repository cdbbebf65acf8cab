/*
 * Dialog callback that clears the remote-mode pending flag and sets the gallery-mode pending flag.
 * It then sends code 8233 through the activity's UI send with no delay.
 */
package com.belraren.android.mobileapp;

import app.support.InputCallback;

class PlaybackRefreshListener implements InputCallback {
    final PlaybackActivity activity;

    PlaybackRefreshListener(PlaybackActivity playbackActivity) {
        this.activity = playbackActivity;
    }

    @Override // app.support.InputCallback
    public boolean accept(String str) {
        this.activity.remoteModePending = false;
        this.activity.galleryModePending = true;
        this.activity.sendCommandDelayedUi(8233, 0L);
        return true;
    }
}
