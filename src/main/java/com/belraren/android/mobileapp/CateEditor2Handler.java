/*
 * Handler on the given looper that passes each message to the category editor activity's
 * handleRemoteMessage after the base Handler handling has run.
 */
package com.belraren.android.mobileapp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class CateEditor2Handler extends Handler {
    final CateEditor2Activity activity;

    CateEditor2Handler(CateEditor2Activity cateEditor2Activity, Looper looper) {
        super(looper);
        this.activity = cateEditor2Activity;
    }

    @Override // android.os.Handler
    public void handleMessage(Message message) {
        super.handleMessage(message);
        this.activity.handleRemoteMessage(message);
    }
}
