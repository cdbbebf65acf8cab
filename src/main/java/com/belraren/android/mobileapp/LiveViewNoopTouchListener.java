/*
 * Touch listener that never consumes an event: it always returns false, so the view's own touch
 * and click handling still runs.
 */
package com.belraren.android.mobileapp;

import android.view.MotionEvent;
import android.view.View;

class LiveViewNoopTouchListener implements View.OnTouchListener {
    final LiveViewActivity activity;

    LiveViewNoopTouchListener(LiveViewActivity liveViewActivity) {
        this.activity = liveViewActivity;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }
}
