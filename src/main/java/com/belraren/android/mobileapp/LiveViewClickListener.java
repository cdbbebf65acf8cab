/*
 * Click handler for the live-view button. Unless the app is busy, it shows the pressed image and
 * recolours the label before jumping to the live-view screen; taps while busy are ignored.
 */
package com.belraren.android.mobileapp;

import android.graphics.Color;
import android.view.View;

import com.belraren.android.mobileappBWC.R;

class LiveViewClickListener implements View.OnClickListener {
    final CategoryActivity activity;
    
    LiveViewClickListener(CategoryActivity activity2) {
        this.activity = activity2;
    }

    public void onClick(View view) {
    	if (activity.app.isBusy() == false) {
    		activity.liveviewButton.setImageResource(R.drawable.liveview_click);
    		activity.liveviewText.setTextColor(Color.parseColor("#db5120"));
    		
    		activity.jumpToLiveView();
		}
	}
}
