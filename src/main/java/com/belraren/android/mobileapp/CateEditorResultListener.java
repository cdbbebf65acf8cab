/*
 * Receives remote messages for CateEditor2Activity and records the "result" integer from four
 * message kinds in lastResult.
 */
package com.belraren.android.mobileapp;

import app.remote.MessageCallback;
import app.remote.RemoteMessage;

final class CateEditorResultListener implements MessageCallback {

    final CateEditor2Activity activity;

    CateEditorResultListener(CateEditor2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(RemoteMessage msg) {
        int w = msg.getWhat();
        switch (w) {
            case 16897: case 16992: case 17409: case 18180: {
                activity.lastResult = msg.getInt("result");
                break;
            }

            default:
                break;
        }

        // Runs for every message, so lastResult is already set when postRemoteNow gets one of the
        // four codes.
        activity.postRemoteNow(msg);
    }
}
