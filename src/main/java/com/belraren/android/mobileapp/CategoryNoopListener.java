/*
 * PlaybackListener that holds the category activity and defines no methods of its own.
 */
package com.belraren.android.mobileapp;

import app.ui.PlaybackListener;

class CategoryNoopListener implements PlaybackListener {
    final CategoryActivity activity;

    CategoryNoopListener(CategoryActivity categoryActivity) {
        this.activity = categoryActivity;
    }
}
