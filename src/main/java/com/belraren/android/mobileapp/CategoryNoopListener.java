package com.belraren.android.mobileapp;

import support.ui.Callback;

/**
 * Callback implementation with no overrides of its own.
 */
class CategoryNoopListener implements Callback {
    final CategoryActivity activity;

    CategoryNoopListener(CategoryActivity categoryActivity) {
        this.activity = categoryActivity;
    }
}
