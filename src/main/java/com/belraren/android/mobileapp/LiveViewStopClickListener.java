/*
 * Click handler for the video list button. It does nothing while the app is recording; otherwise
 * it shows the button and label in their pressed look and opens the category screen.
 */
package com.belraren.android.mobileapp;

import android.graphics.Color;
import android.view.View;

import com.belraren.android.mobileappBWC.R;

class LiveViewStopClickListener implements View.OnClickListener {
    final LiveViewActivity activity;

    LiveViewStopClickListener(LiveViewActivity liveViewActivity) {
        this.activity = liveViewActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (this.activity.app.isRecording()) {
            return;
        }
        this.activity.videoListButton.setImageResource(R.drawable.videos_click);
        this.activity.videoListText.setTextColor(Color.parseColor("#db5120"));
        this.activity.jumpToCategory();
    }
}
