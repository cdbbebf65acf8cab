/*
 * Input callback that ignores the message text, sets the category activity's nextPage to 2, posts
 * UI code 8204 at once and always returns true.
 */
package com.belraren.android.mobileapp;

import app.support.InputCallback;

class CategoryListener implements InputCallback {
    final CategoryActivity activity;

    CategoryListener(CategoryActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public boolean accept(String msg) {
        this.activity.nextPage = 2;
        this.activity.sendUiCodeDelayed(8204, 0L);
        return true;
    }
}
