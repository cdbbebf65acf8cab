/*
 * Touch listener that recolours ConnectActivity's connect button: white while pressed, back to
 * orange #db5120 when released.
 */
package com.belraren.android.mobileapp;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

class ConnectTouchListener implements View.OnTouchListener{

    final ConnectActivity activity;

    ConnectTouchListener(ConnectActivity activity) {
        this.activity = activity;
    }

    // change button background as press event for connect button
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            activity.connectButton.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        else if(event.getAction() == MotionEvent.ACTION_UP){
            activity.connectButton.setBackgroundColor(Color.parseColor("#db5120"));
        }
        else
            return false;

        // Returns false for every event, so the touch is never consumed and the button's own click
        // handling still runs.
        return false;
    }

}
