/*
 * Takes a password entered for the connected Wi‑Fi access point, stores it on the shared
 * mobileapp.connectedWifiAp and queues UI code 8227 on the activity with no delay.
 */
package com.belraren.android.mobileapp;

import android.view.View;

import app.support.InputCallback;

final class CameraListConnectCallback implements InputCallback{

    final CameraListActivity activity;

    CameraListConnectCallback(CameraListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept( String password ) {

        // The progress view is shown only when showProgress is set.
        if(activity.showProgress)
             activity.progressBar.setVisibility(View.VISIBLE);

        mobileapp.connectedWifiAp.password = password;
        activity.passwordPrompted = false;
        activity.sendUiCodeDelayed(8227, 0L);

        // A selectIndex of -1 means no camera row is selected, so no row status is changed.
        if(activity.selectIndex != -1)
            activity.updateConnectStatus(activity.selectIndex,"WIFI Connecting");
        activity.scanning= false;
        return true;
    }
}
