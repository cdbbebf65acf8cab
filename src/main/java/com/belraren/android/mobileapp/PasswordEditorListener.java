/*
 * Editor action listener for the login password field: action id 0 (EditorInfo.IME_NULL) calls
 * attemptLogin, ignoring any exception, and consumes the event; other actions are left to the
 * default handling.
 */
package com.belraren.android.mobileapp;

import android.view.KeyEvent;
import android.widget.TextView;

class PasswordEditorListener implements android.widget.TextView.OnEditorActionListener {
    final LoginActivity activity;

    PasswordEditorListener(LoginActivity loginactivity) {
        this.activity = loginactivity;
    }

    @Override
    public boolean onEditorAction(TextView textview, int i, KeyEvent keyevent) {
        if (i == 0) {
            try {
                activity.attemptLogin();
            } catch (Exception exception) {
            }
            return true;
        } else {
            return false;
        }
    }
}
