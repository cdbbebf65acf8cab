/*
 * Shows the pressed back-button image when a touch goes down (action 0, ACTION_DOWN); returning
 * false leaves the event unconsumed, so the view's other handlers, such as a click listener, still
 * run.
 */
package com.belraren.android.mobileapp;

import android.view.MotionEvent;
import android.view.View;

import com.belraren.android.mobileappBWC.R;

class BackButtonTouchListener implements View.OnTouchListener {
    final CameraListActivity activity;

    BackButtonTouchListener(CameraListActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public boolean onTouch(View button, MotionEvent event) {
        if (event.getAction() == 0) {
            this.activity.backButton.setImageResource(R.drawable.back01_click);
        }
        return false;
    }
}
