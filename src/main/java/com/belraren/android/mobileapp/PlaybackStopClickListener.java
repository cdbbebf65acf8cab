/*
 * Click handler that forwards any press to the playback activity's onPlayPressed, with no logic of
 * its own.
 */
package com.belraren.android.mobileapp;

import android.view.View;

class PlaybackStopClickListener implements View.OnClickListener {
    final PlaybackActivity activity;

    PlaybackStopClickListener(PlaybackActivity playbackActivity) {
        this.activity = playbackActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.activity.onPlayPressed();
    }
}
