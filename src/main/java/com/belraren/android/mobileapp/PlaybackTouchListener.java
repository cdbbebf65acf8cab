/*
 * Touch listener that shows the back button's pressed image when a finger goes down (action 0,
 * ACTION_DOWN). It always returns false, so the click listener still receives the tap.
 */
package com.belraren.android.mobileapp;

import android.view.MotionEvent;
import android.view.View;

import com.belraren.android.mobileappBWC.R;

class PlaybackTouchListener implements View.OnTouchListener {
    final PlaybackActivity activity;

    PlaybackTouchListener(PlaybackActivity playbackActivity) {
        this.activity = playbackActivity;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() != 0) {
            return false;
        }
        this.activity.backButton.setImageResource(R.drawable.back01_click);
        return false;
    }
}
