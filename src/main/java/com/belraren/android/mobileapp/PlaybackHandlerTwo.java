/*
 * Handler bound to the given Looper that passes every message to
 * PlaybackActivity.handlePlayAudioFrame, so audio frames are handled on that looper's thread.
 */
package com.belraren.android.mobileapp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class PlaybackHandlerTwo extends Handler {
    final PlaybackActivity activity;

    PlaybackHandlerTwo(PlaybackActivity playbackActivity1, Looper looper) {
        super(looper);
        this.activity = playbackActivity1;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        activity.handlePlayAudioFrame(message);
    }
}
