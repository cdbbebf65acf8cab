/*
 * Record button handler for the live view. When the app is not recording, it sends code 8200 with
 * no delay. While recording, it shows the pressed record image, sets the static recordState to 2
 * and sends code 8235.
 */
package com.belraren.android.mobileapp;

import android.view.View;

import com.belraren.android.mobileappBWC.R;

class LiveViewRecordClickListener implements View.OnClickListener {
    final LiveViewActivity activity;

    LiveViewRecordClickListener(LiveViewActivity liveViewActivity) {
        this.activity = liveViewActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (!this.activity.app.isRecording()) {
            this.activity.sendCodeDelayed(8200, 0L);
            return;
        }
        this.activity.recordButton.setImageResource(R.drawable.recording_click1);
        LiveViewActivity.recordState = 2;
        this.activity.sendCodeDelayed(8235, 0L);
    }
}
