/*
 * Input callback that sets the activity's next page to 2 and posts UI code 8204 with no delay; its
 * text argument is ignored.
 */
package com.belraren.android.mobileapp;

import app.support.InputCallback;

final class CategoryModeCallback implements InputCallback {

    final CategoryActivity activity;

    CategoryModeCallback(CategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept(String ip) {
        activity.nextPage = 2;
        activity.sendUiCodeDelayed(8204, 0L);
        return true;
    }
}
