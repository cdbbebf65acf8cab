/*
 * Touch listener for the login button that tints its text on ACTION_DOWN and changes nothing for
 * other actions; returning false leaves the event to the button's own handlers.
 */
package com.belraren.android.mobileapp;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

class LoginTouchListener implements View.OnTouchListener {
    final LoginActivity activity;
    
    LoginTouchListener(LoginActivity activity2) {
        this.activity = activity2;
    }

    public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			activity.loginButton.setTextColor(Color.parseColor("#db5120"));
		else
			event.getAction();

		return false;
	}
}
