/*
 * Click handler that opens the category screen only when the app is not recording; clicks during a
 * recording are ignored.
 */
package com.belraren.android.mobileapp;

import android.view.View;

class LiveViewStartListener implements View.OnClickListener {
    final LiveViewActivity activity;

    LiveViewStartListener(LiveViewActivity liveViewActivity) {
        this.activity = liveViewActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (this.activity.app.isRecording()) {
            return;
        }
        this.activity.jumpToCategory();
    }
}
