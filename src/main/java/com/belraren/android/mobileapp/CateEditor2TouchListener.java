/*
 * Touch handler that turns the editor's Save text orange (#db5120) on ACTION_DOWN (action 0) and
 * returns false for every event, so the view's own click handling still runs.
 */
package com.belraren.android.mobileapp;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

class CateEditor2TouchListener implements View.OnTouchListener {
    final CateEditor2Activity activity;

    CateEditor2TouchListener(CateEditor2Activity cateeditor2activity) {
        this.activity = cateeditor2activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent) {
        if (motionevent.getAction() == 0) {
            activity.saveText.setTextColor(Color.parseColor("#db5120"));
            return false;
        } else {
            return false;
        }
    }
}
