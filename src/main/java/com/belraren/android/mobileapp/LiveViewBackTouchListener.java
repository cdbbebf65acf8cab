package com.belraren.android.mobileapp;

import android.view.MotionEvent;
import android.view.View;

import com.belraren.android.mobileappBWC.R;

class LiveViewBackTouchListener implements View.OnTouchListener {
	final LiveViewActivity activity;

	LiveViewBackTouchListener(LiveViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == 0) {
			activity.backButton.setImageResource(R.drawable.back01_click);

		} 
		return false;
	}
}
