/*
 * ActivityTag implementation that only keeps a reference to the playback activity.
 */
package com.belraren.android.mobileapp;

class PlaybackActivityHolder implements ActivityTag {
    final PlaybackActivity activity;

    PlaybackActivityHolder(PlaybackActivity playbackActivity) {
        this.activity = playbackActivity;
    }
}
