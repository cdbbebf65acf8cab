/*
 * Click handler that pauses 100 ms on the calling thread, opens AboutActivity, and then sets the
 * login screen's indicator to 3.
 */
package com.belraren.android.mobileapp;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

class LoginAboutClickListener implements View.OnClickListener {
    final LoginActivity activity;

    LoginAboutClickListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public void onClick(View view) {
        SystemClock.sleep(100L);
        Intent intent = new Intent(this.activity, AboutActivity.class);
        this.activity.startActivity(intent);
        this.activity.updateIndicator(3);
    }
}
