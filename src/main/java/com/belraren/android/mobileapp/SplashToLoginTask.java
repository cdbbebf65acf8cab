/*
 * Runnable for SplashActivity that opens LoginActivity and finishes the splash screen, so back
 * from login does not return to it.
 */
package com.belraren.android.mobileapp;

import android.content.Intent;

class SplashToLoginTask implements Runnable {

    final SplashActivity activity;

    SplashToLoginTask(SplashActivity activity)
    {
        super();

        this.activity = activity;
    }
    @Override
    public void run()
    {
        // Start activity using the intent.
        activity.startActivity(new Intent().setClass(activity, LoginActivity.class));
        activity.finish();


    }
}
