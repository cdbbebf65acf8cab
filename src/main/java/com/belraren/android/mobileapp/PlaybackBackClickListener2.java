/*
 * Back button handler for playback. While a file is playing, it defers to the pause path.
 * Otherwise it resets playback state, sets jump page 6, unregisters the screen receiver and
 * finishes the activity.
 */
package com.belraren.android.mobileapp;

import android.view.View;

class PlaybackBackClickListener2 implements View.OnClickListener {
    final PlaybackActivity activity;

    PlaybackBackClickListener2(PlaybackActivity playbackActivity) {
        this.activity = playbackActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        PlaybackActivity playbackActivity = this.activity;
        // pressBack is set before pausing, so the pause path can carry on with the exit.
        if (playbackActivity.isPlayingFileNow) {
            playbackActivity.pressBack = true;
            playbackActivity.pausePlayback();
            return;
        }
        playbackActivity.resetPlaybackState();
        this.activity.jumpPage = 6;
        // unregisterReceiver throws IllegalArgumentException if screenReceiver is not currently
        // registered.
        this.activity.unregisterReceiver(this.activity.screenReceiver);
        this.activity.finish();
    }
}
