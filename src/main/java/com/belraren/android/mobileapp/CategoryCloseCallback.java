/*
 * Input callback for CategoryActivity that ignores its text argument, switches to the live view
 * and reports the input accepted.
 */
package com.belraren.android.mobileapp;

import app.support.InputCallback;

final class CategoryCloseCallback implements InputCallback {

    final CategoryActivity activity;

    CategoryCloseCallback(CategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept(String ip) {
        activity.jumpToLiveView();
        return true;
    }
}
