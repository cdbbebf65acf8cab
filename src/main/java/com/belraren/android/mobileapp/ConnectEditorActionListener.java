package com.belraren.android.mobileapp;

import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.belraren.android.mobileappBWC.R;

class ConnectEditorActionListener implements TextView.OnEditorActionListener{
    final ConnectActivity activity;

    ConnectEditorActionListener(ConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        // Handles the URL action id or IME_NULL, which a hardware Enter key sends. Exceptions from
        // attemptConnect are logged, and the event is still consumed.
        if (id == R.id.URL || id == EditorInfo.IME_NULL) {
            try {
                activity.attemptConnect();
            } catch(Exception e){
                Log.e("ConnectEditorActionListener", "Connect attempt failed", e);
            }

            return true;
        }
        return false;
    }
}
