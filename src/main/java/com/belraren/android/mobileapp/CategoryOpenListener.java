/*
 * Records page 2 as the category activity's next page and posts UI code 8204 at once, accepting
 * any input.
 */
package com.belraren.android.mobileapp;

import app.support.InputCallback;

class CategoryOpenListener implements InputCallback {
    final CategoryActivity activity;

    CategoryOpenListener(CategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept(String value) {
        activity.nextPage = 2;
        activity.sendUiCodeDelayed(8204, 0L);
        return true;
    }
}
