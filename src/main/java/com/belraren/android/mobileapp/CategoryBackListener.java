/*
 * Dialog callback that ignores its input, marks file loading as finished, sets page 2 as the next
 * page on both the activity and the app, and then starts the connection check.
 */
package com.belraren.android.mobileapp;

import app.support.InputCallback;

class CategoryBackListener implements InputCallback {
    final CategoryActivity activity;

    CategoryBackListener(CategoryActivity categoryActivity) {
        this.activity = categoryActivity;
    }

    @Override // app.support.InputCallback
    public boolean accept(String str) {
        AppLog.log("Result : setisloadingfileNow6(false)");
        this.activity.app.setLoadingFileNow(false);
        this.activity.nextPage = 2;
        this.activity.app.setJumpPage(2);
        this.activity.startConnectionCheck();
        return true;
    }
}
