/*
 * Click handler on WifiModeFragment that switches the form to AP mode: it swaps the icons so AP
 * shows as checked, sets the shared mobileapp.apMode to 1, shows the password field and note, and
 * passes the mode to the app.
 */
package com.belraren.android.mobileapp;

import android.view.View;

class PasswordEditClickListener implements android.view.View.OnClickListener {

    final WifiModeFragment form;

    PasswordEditClickListener( WifiModeFragment form ) {

        this.form = form;
    }

    @Override
    public void onClick(View v) {

        // remember wifi mode
        form.stationModeChecked.setVisibility(View.INVISIBLE);
        form.stationModeUnchecked.setVisibility(View.VISIBLE);
        form.apModeUnchecked.setVisibility(View.INVISIBLE);
        form.apModeChecked.setVisibility(View.VISIBLE);
        mobileapp.apMode = 1;
        form.passwordEdit.setVisibility(View.VISIBLE);
        form.passwordNote.setVisibility(View.VISIBLE);
        form.mainApp.setWifiMode(mobileapp.apMode);

    }
}
