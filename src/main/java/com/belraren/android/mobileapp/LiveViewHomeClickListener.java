/*
 * Click handler for the live view that releases the decoders first, then sets the next page to 1
 * and leaves the page.
 */
package com.belraren.android.mobileapp;

import android.view.View;

class LiveViewHomeClickListener implements View.OnClickListener {
    final LiveViewActivity activity;

    LiveViewHomeClickListener(LiveViewActivity liveViewActivity) {
        this.activity = liveViewActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.activity.releaseDecoders();
        this.activity.nextPage = 1;
        this.activity.leavePage();
    }
}
