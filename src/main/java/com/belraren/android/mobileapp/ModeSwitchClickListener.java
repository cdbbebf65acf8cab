/*
 * Selects the second Wi-Fi mode in the mode fragment. It shows the station-mode checked image and
 * the AP-mode unchecked image, stores 2 in apMode, hides the password field and its note, and
 * passes the mode to setWifiMode.
 */
package com.belraren.android.mobileapp;

import android.view.View;

class ModeSwitchClickListener implements View.OnClickListener {
    final WifiModeFragment owner;

    ModeSwitchClickListener(WifiModeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.stationModeChecked.setVisibility(View.VISIBLE);
        owner.stationModeUnchecked.setVisibility(View.INVISIBLE);
        owner.apModeUnchecked.setVisibility(View.VISIBLE);
        owner.apModeChecked.setVisibility(View.INVISIBLE);
        // apMode is a static field of mobileapp, so every screen that reads it sees the new value
        // at once.
        mobileapp.apMode = 2;
        owner.passwordEdit.setVisibility(View.INVISIBLE);
        owner.passwordNote.setVisibility(View.INVISIBLE);
        owner.mainApp.setWifiMode(mobileapp.apMode);
    }
}
