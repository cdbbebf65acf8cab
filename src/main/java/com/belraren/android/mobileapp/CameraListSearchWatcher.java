/*
 * Filters the camera list as the user types. On each text change it rebuilds the activity's
 * visible deviceList from cachedDevices, keeping only devices whose name contains the trimmed
 * search text, ignoring case, and then refreshes the adapter. It reads and writes the activity's
 * fields directly, so cachedDevices must hold the full scan, and deviceList is overwritten on
 * every keystroke.
 */
package com.belraren.android.mobileapp;

import android.text.Editable;
import android.text.TextWatcher;

import app.ble.ScanDevice;

class CameraListSearchWatcher implements TextWatcher {
    final CameraListActivity activity;

    @Override // android.text.TextWatcher
    public void afterTextChanged(Editable editable) {
    }

    @Override // android.text.TextWatcher
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    CameraListSearchWatcher(CameraListActivity cameraListActivity) {
        this.activity = cameraListActivity;
    }

    @Override // android.text.TextWatcher
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        CameraListActivity cameraListActivity = this.activity;
        // The length is taken from the trimmed text, as the matching below uses it.
        cameraListActivity.searchTextLength = cameraListActivity.filterBar.getText().toString().trim().length();
        this.activity.deviceList.clear();
        for (int i4 = 0; i4 < this.activity.cachedDevices.size(); i4++) {
            // Devices with a null name are skipped, and the length test rejects names shorter than
            // the search text. For example, typing " Cam " gives length 3, so "MyCam1" is kept
            // while "Ca" is dropped.
            if (((ScanDevice) this.activity.cachedDevices.get(i4)).name != null && this.activity.searchTextLength <= ((ScanDevice) this.activity.cachedDevices.get(i4)).name.length() && ((ScanDevice) this.activity.cachedDevices.get(i4)).name.toLowerCase().contains(this.activity.filterBar.getText().toString().toLowerCase().trim())) {
                this.activity.deviceList.add((ScanDevice) this.activity.cachedDevices.get(i4));
            }
        }
        this.activity.adapter.refresh();
    }
}
