/*
 * Touch listener that gives the video list button its pressed image and label colour as soon as a
 * finger goes down.
 */
package com.belraren.android.mobileapp;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.belraren.android.mobileappBWC.R;

class LiveViewVideosTouchListener implements View.OnTouchListener {
    final LiveViewActivity activity;

    LiveViewVideosTouchListener(LiveViewActivity liveViewActivity) {
        this.activity = liveViewActivity;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Action 0 is MotionEvent.ACTION_DOWN. Other actions are ignored, and returning false in
        // every case leaves the tap to the click listener.
        if (motionEvent.getAction() != 0) {
            return false;
        }
        this.activity.videoListButton.setImageResource(R.drawable.videos_click);
        this.activity.videoListText.setTextColor(Color.parseColor("#db5120"));
        return false;
    }
}
