package com.belraren.android.mobileapp;

import app.support.InputCallback;

/**
 * Jump callback for the category page. A pending disconnect sends the user to the camera list;
 * otherwise the connection check restarts.
 */
class CategoryJumpListener implements InputCallback {
    final CategoryActivity activity;

    CategoryJumpListener(CategoryActivity categoryActivity) {
        this.activity = categoryActivity;
    }

    @Override // app.support.InputCallback
    public boolean accept(String str) {
        // The flag is cleared first, so only one callback acts on the disconnect. The activity's
        // deviceState is copied into the app before the device is marked not ready.
        if (this.activity.bleDisconnecting) {
            this.activity.bleDisconnecting = false;
            this.activity.app.setDeviceConnected(false);
            CategoryActivity categoryActivity = this.activity;
            categoryActivity.app.setDeviceState(categoryActivity.deviceState);
            this.activity.app.setDeviceReady(false);
            AppLog.writeLog(this.activity.logView, "Result :category jump to camera list page ");
            this.activity.goToCameraList();
            return true;
        }
        // This is the same sequence as CategoryBackListener.
        AppLog.log("Result : setisloadingfileNow6(false)");
        this.activity.app.setLoadingFileNow(false);
        this.activity.nextPage = 2;
        this.activity.app.setJumpPage(2);
        this.activity.startConnectionCheck();
        return true;
    }
}
