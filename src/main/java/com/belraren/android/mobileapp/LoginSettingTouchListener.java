/*
 * Touch handler that swaps the settings button to its clicked image on ACTION_DOWN (action 0) and
 * returns false, so the button's own click handling still gets the event.
 */
package com.belraren.android.mobileapp;

import android.view.MotionEvent;
import android.view.View;

import com.belraren.android.mobileappBWC.R;

class LoginSettingTouchListener implements View.OnTouchListener {
    final LoginActivity activity;

    LoginSettingTouchListener(LoginActivity loginactivity) {
        this.activity = loginactivity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent) {
        if (motionevent.getAction() == 0)
            activity.settingImageButton.setImageResource(R.drawable.new_setting_click_1x);
        return false;
    }
}
