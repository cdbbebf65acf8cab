/*
 * Handler bound to the looper passed at construction that forwards every message to
 * CategoryActivity.handleAidMessage after the base handling, so the activity processes them on
 * that looper's thread.
 */
package com.belraren.android.mobileapp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class CategoryMessageHandler extends Handler {
    final CategoryActivity activity;
 
    CategoryMessageHandler(CategoryActivity activity2, Looper Mainlooper) {
        super(Mainlooper);
        this.activity= activity2;
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        activity.handleAidMessage(msg);
    }
}
