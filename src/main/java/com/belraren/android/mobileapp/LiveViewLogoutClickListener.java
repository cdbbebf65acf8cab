/*
 * Click handler that shows the logout button and its label in their pressed image and colour. It
 * then releases the decoders, sets the next page to 1 and leaves the live view, which is the same
 * exit as the home button.
 */
package com.belraren.android.mobileapp;

import android.graphics.Color;
import android.view.View;

import com.belraren.android.mobileappBWC.R;

class LiveViewLogoutClickListener implements View.OnClickListener {
    final LiveViewActivity activity;

    LiveViewLogoutClickListener(LiveViewActivity liveViewActivity) {
        this.activity = liveViewActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.activity.logoutButton.setImageResource(R.drawable.logout_click);
        this.activity.logoutText.setTextColor(Color.parseColor("#db5120"));
        this.activity.releaseDecoders();
        this.activity.nextPage = 1;
        this.activity.leavePage();
    }
}
