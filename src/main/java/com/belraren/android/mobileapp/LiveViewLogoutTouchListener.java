/*
 * Gives touch-down feedback on the live view's logout button by changing its image and text
 * colour. Returning false still lets the click reach the button, and no other action resets the
 * look here.
 */
package com.belraren.android.mobileapp;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.belraren.android.mobileappBWC.R;

class LiveViewLogoutTouchListener implements View.OnTouchListener {
	final LiveViewActivity activity;

	LiveViewLogoutTouchListener(LiveViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == 0) {
			activity.logoutButton.setImageResource(R.drawable.logout_click);
			activity.logoutText.setTextColor(Color.parseColor("#db5120"));
		}
		return false;
	}
}
