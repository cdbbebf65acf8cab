/*
 * Handler bound to the given Looper that passes every message to
 * LiveViewActivity.handleVideoMessage, so video work runs on that looper's thread.
 */
package com.belraren.android.mobileapp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class LiveViewHandlerOne extends Handler {
    final LiveViewActivity activity;

    LiveViewHandlerOne(LiveViewActivity liveviewactivity, Looper looper) {
        super(looper);
        this.activity = liveviewactivity;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        activity.handleVideoMessage(message);
    }
}
