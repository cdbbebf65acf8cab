/*
 * Swaps the About back button to its pressed image on touch-down (action 0) and returns false, so
 * the button's own touch handling still runs.
 */
package com.belraren.android.mobileapp;

import android.view.MotionEvent;
import android.view.View;

import com.belraren.android.mobileappBWC.R;

class AboutBackTouchListener implements View.OnTouchListener {
	final AboutActivity activity;

	AboutBackTouchListener(AboutActivity aboutActivity) {
		activity = aboutActivity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == 0)
			activity.backButton.setImageResource(R.drawable.back01_click);
		return false;
	}
}
