/*
 * Gives pressed feedback on the category editor's back button by swapping in the clicked image on
 * ACTION_DOWN. Both paths return false, so the touch is not consumed and the button's own click
 * handling still runs.
 */
package com.belraren.android.mobileapp;

import android.view.MotionEvent;
import android.view.View;

import com.belraren.android.mobileappBWC.R;

class CateEditorBackTouchListener implements View.OnTouchListener {
	final CateEditor2Activity activity;

	CateEditorBackTouchListener(CateEditor2Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activity.backButton.setImageResource(R.drawable.back01_click);
			return false;
		}
		return false;
	}
}
