/*
 * Thread that starts the pager activity from the login activity with a slide transition, then
 * wakes any thread waiting on this thread object.
 */
package com.belraren.android.mobileapp;

import android.content.Intent;

import com.belraren.android.mobileappBWC.R;

public class LoginNavigationThread extends Thread {
    final LoginActivity activity;

    public LoginNavigationThread(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        synchronized (this) {
            this.activity.startActivity(new Intent(this.activity, AwesomePagerActivity.class));
            this.activity.overridePendingTransition(R.transition.pull_in_left, R.transition.push_out_right);
            // notify must be called while holding this object's monitor, which is why the whole
            // body sits in the synchronized block.
            notify();
        }
    }
}
