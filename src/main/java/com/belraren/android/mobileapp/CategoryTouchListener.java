/*
 * Touch handler that gives the live view button and label their pressed look on finger-down, but
 * only when the app is not busy.
 */
package com.belraren.android.mobileapp;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.belraren.android.mobileappBWC.R;

class CategoryTouchListener implements android.view.View.OnTouchListener {
	
	final CategoryActivity activity;

	CategoryTouchListener(CategoryActivity activity){
		this.activity = activity;
	}
	
	public boolean onTouch(View view, MotionEvent event) {
		if(!activity.app.isBusy()) {
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				activity.liveviewButton.setImageResource(R.drawable.liveview_click);
				activity.liveviewText.setTextColor(Color.parseColor("#db5120"));
			}
		}
	    // Returning false leaves the event unconsumed, so the view's own click handling still
	    // runs.
	    return false;
	}
}
