/*
 * Click handler for the camera list's back button that logs out to the login screen, unless the
 * application reports that a camera connection is in progress.
 */
package com.belraren.android.mobileapp;

import android.view.View;

import com.belraren.android.mobileappBWC.R;

import app.support.CustomDialog;

class CameraLogoutClickListener implements android.view.View.OnClickListener {
    final CameraListActivity activity;

    CameraLogoutClickListener(CameraListActivity cameralistactivity) {
        this.activity = cameralistactivity;
    }

    @Override
    public void onClick(View view) {
        // While a connection is in progress, logout is refused: a warning dialog appears and the
        // back button image is reset to back01 instead of navigating.
        if (!activity.app.isConnectingToCamera()) {
            // Same order as the disconnect dialog path: UI code 12290 is queued before jumpToLogin
            // is called.
            activity.sendUiCodeDelayed(12290, 0L);
            activity.jumpToLogin();
            return;
        } else {
            AppLog.log("Result : Cannot logout when connecting to BWC from back button.");
            CustomDialog customdialog = new CustomDialog(activity.context, "Warning", "Cannot logout when connecting to BWC.", false, 150);
            customdialog.setPrimaryButton("Confirm", null);
            customdialog.show();
            activity.backButton.setImageResource(R.drawable.back01);
            return;
        }
    }
}
