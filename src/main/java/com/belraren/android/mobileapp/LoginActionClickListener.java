/*
 * Click handler that pauses 100 ms, opens the settings page through LoginActivity, then sets the
 * indicator to 2.
 */
package com.belraren.android.mobileapp;

import android.os.SystemClock;
import android.view.View;

class LoginActionClickListener implements View.OnClickListener {
    final LoginActivity activity;

    LoginActionClickListener(LoginActivity loginactivity) {
        this.activity = loginactivity;
    }

    @Override
    public void onClick(View view) {
        SystemClock.sleep(100L);
        activity.openSettingPage();
        activity.updateIndicator(2);
    }
}
