/*
 * Click handler that asks the playback activity to pause playback, with no checks of its own.
 */
package com.belraren.android.mobileapp;

import android.view.View;

class PlaybackClickListener implements View.OnClickListener {
    final PlaybackActivity activity;

    PlaybackClickListener(PlaybackActivity playbackActivity) {
        this.activity = playbackActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.activity.pausePlayback();
    }
}
