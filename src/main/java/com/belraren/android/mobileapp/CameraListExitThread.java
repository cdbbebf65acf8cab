/*
 * Background thread that logs out from the camera list: it posts UI code 12293, clears the app
 * session, starts LoginActivity and finishes the list screen with a slide transition.
 */
package com.belraren.android.mobileapp;

import android.content.Intent;

import com.belraren.android.mobileappBWC.R;

public class CameraListExitThread extends Thread {

    final CameraListActivity activity;

    public CameraListExitThread(CameraListActivity activity) {
        super();

        this.activity = activity;
    }

    @Override
    public void run() {
        synchronized(this) {
            activity.sendUiCodeDelayed(12293, 0L);

            Intent i = new Intent(activity, com.belraren.android.mobileapp.LoginActivity.class);
            activity.app.clearSession();
            activity.startActivity(i);
            activity.finish();
            activity.overridePendingTransition(R.transition.pull_in_left, R.transition.push_out_right);

            // Wakes any thread waiting on this thread object's monitor, which is why the body
            // holds synchronized(this).
            notify();
        }
    }
}
