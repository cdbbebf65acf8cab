/*
 * Same steps as CategoryModeCallback: next page 2, then UI code 8204 posted at once; the text
 * passed in is unused.
 */
package com.belraren.android.mobileapp;

import app.support.InputCallback;

final class CategoryRetryCallback implements InputCallback {

    final CategoryActivity activity;

    CategoryRetryCallback(CategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept(String ip) {
        activity.nextPage = 2;
        activity.sendUiCodeDelayed(8204, 0L);
        return true;
    }
}
