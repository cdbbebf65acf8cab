/*
 * Gives the fragment's back button pressed feedback: ACTION_DOWN shows the clicked image and
 * ACTION_UP restores the normal one. Every branch returns false, so the event stays unconsumed and
 * the button's own click handling still runs after the image swap.
 */
package com.belraren.android.mobileapp;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.belraren.android.mobileappBWC.R;

class ModeTouchListener implements View.OnTouchListener {
    final WifiModeFragment owner;

    ModeTouchListener(WifiModeFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageButton imageButton;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            imageButton = owner.backButton;
            imageButton.setImageResource(R.drawable.back01_click);
            return false;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            imageButton = owner.backButton;
            imageButton.setImageResource(R.drawable.back01);
            return false;
        }
        return false;
    }
}
