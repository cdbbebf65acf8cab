/*
 * Gives touch-down feedback on the category screen's logout control by swapping its icon and text
 * colour, unless the app reports it is busy.
 */
package com.belraren.android.mobileapp;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.belraren.android.mobileappBWC.R;

class CategoryLogoutTouchListener implements View.OnTouchListener {
	final CategoryActivity activity;
	
	CategoryLogoutTouchListener(CategoryActivity activity) {
		this.activity = activity;
	}
	
	public boolean onTouch(View v, MotionEvent me) {	
		if(!activity.app.isBusy()){
			// 0 is MotionEvent.ACTION_DOWN, and no other action restores the look here.
			if (me.getAction() == 0) {					
				activity.logoutIcon.setImageResource(R.drawable.logout_click);
				activity.logoutText.setTextColor(Color.parseColor("#db5120"));
			}
		}
    	// Returning false lets the touch go on to the view's click handling.
    	return false;
    }
}
