/*
 * Shows a pressed image on the live view's back button while it is touched, and puts the earlier
 * image back when the touch ends or is cancelled.
 */
package com.belraren.android.mobileapp;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.belraren.android.mobileappBWC.R;

class LiveViewBackTouchListener implements View.OnTouchListener {
	final LiveViewActivity activity;
	private Drawable normalImage;

	LiveViewBackTouchListener(LiveViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 0 is ACTION_DOWN. The current drawable is kept so the exact earlier image can be
		// restored.
		if (event.getAction() == 0) {
			normalImage = activity.backButton.getDrawable();
			activity.backButton.setImageResource(R.drawable.back01_click);

		} else if ((event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) && normalImage != null) {
			activity.backButton.setImageDrawable(normalImage);
			normalImage = null;
		}
		return false;
	}
}
