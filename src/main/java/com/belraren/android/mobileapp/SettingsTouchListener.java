/*
 * Touch handler that shows the pressed image on the settings back button at finger-down. It
 * returns false so the event still reaches the button's click handling.
 */
package com.belraren.android.mobileapp;

import android.view.MotionEvent;
import android.view.View;

import com.belraren.android.mobileappBWC.R;

class SettingsTouchListener implements android.view.View.OnTouchListener {
	final ServerSettingsFragment settings;
	
	SettingsTouchListener(ServerSettingsFragment settings1) {
		settings = settings1;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
			settings.settingBackImageButton.setImageResource(R.drawable.back01_click);
        }
        return false;
	}
}
