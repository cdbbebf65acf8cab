/*
 * Gives pressed feedback on the login screen's info button by showing the clicked image on
 * ACTION_DOWN. Both paths return false, leaving the event unconsumed so the button's click still
 * fires.
 */
package com.belraren.android.mobileapp;

import android.view.MotionEvent;
import android.view.View;

import com.belraren.android.mobileappBWC.R;

class LoginInfoTouchListener implements View.OnTouchListener {
	final LoginActivity activity;

	LoginInfoTouchListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activity.aboutImageButton.setImageResource(R.drawable.new_info_click_1x);
			return false;
		}
		return false;
	}
}
