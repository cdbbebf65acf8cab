/*
 * Input callback that clears the app's connecting state, records page 2 as the next page on both
 * the activity and the app, then starts a connection check.
 */
package com.belraren.android.mobileapp;

import app.support.InputCallback;

final class CategoryDisableCallback implements InputCallback {

    final CategoryActivity activity;

    CategoryDisableCallback(CategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept(String ip) {
        activity.app.setConnectingState(false);
        activity.nextPage = 2;
        activity.app.setJumpPage(2);
        activity.startConnectionCheck();
        return true;
    }
}
