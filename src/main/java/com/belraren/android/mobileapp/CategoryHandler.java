/*
 * Handler on the given looper that hands each message, after the base Handler's handling, to the
 * category activity's own handleMessage.
 */
package com.belraren.android.mobileapp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class CategoryHandler extends Handler {
    final CategoryActivity activity;

    CategoryHandler(CategoryActivity categoryActivity, Looper looper) {
        super(looper);
        this.activity = categoryActivity;
    }

    @Override // android.os.Handler
    public void handleMessage(Message message) {
        super.handleMessage(message);
        this.activity.handleMessage(message);
    }
}
