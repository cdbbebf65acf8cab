/*
 * Touch listener for the back button that swaps in the pressed image on ACTION_DOWN unless the app
 * is busy.
 */
package com.belraren.android.mobileapp;

import android.view.MotionEvent;
import android.view.View;

import com.belraren.android.mobileappBWC.R;

class CategoryTouchListener2 implements View.OnTouchListener {
    final CategoryActivity activity;
    
    CategoryTouchListener2(CategoryActivity activity2) {
        this.activity = activity2;
    }

    public boolean onTouch(View v, MotionEvent event) {
		if(activity.app.isBusy() == false)
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				activity.backButton.setImageResource(R.drawable.back01_click);
		
		// Returning false leaves the event to the view's other handlers, such as its click
		// listener.
		return false;
	}
}
