/*
 * Cancellation listener for ConnectActivity whose only effect is a log line when the signal it is
 * registered on fires.
 */
package com.belraren.android.mobileapp;

import android.os.CancellationSignal;

class ConnectCancelListener implements CancellationSignal.OnCancelListener {

    final ConnectActivity activity;

    ConnectCancelListener(ConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        AppLog.log("Result : mCancellationSignal!");
    }
}
