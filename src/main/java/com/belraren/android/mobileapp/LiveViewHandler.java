package com.belraren.android.mobileapp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class LiveViewHandler extends Handler {
    final LiveViewActivity activity;

    LiveViewHandler(LiveViewActivity activity2, Looper looper) {
        // Messages are handled on the given looper's thread and forwarded to handleFrameMessage.
        super(looper);
        this.activity = activity2;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        this.activity.handleFrameMessage(msg);
    }
}
