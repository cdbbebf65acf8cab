/*
 * Handler bound to the given looper that runs the base handling and then passes each message to
 * the login activity's handleMessage.
 */
package com.belraren.android.mobileapp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class LoginHandler extends Handler {
    final LoginActivity activity;

    LoginHandler(LoginActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        activity.handleMessage(msg);
    }
}
