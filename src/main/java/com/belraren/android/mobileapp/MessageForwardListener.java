/*
 * Message callback that relays each remote message to the static mobileapp.messageCallback,
 * dropping messages while none is registered.
 */
package com.belraren.android.mobileapp;

import app.remote.MessageCallback;
import app.remote.RemoteMessage;

class MessageForwardListener implements MessageCallback {
    final mobileapp app;

    MessageForwardListener(mobileapp mobileapp) {
        this.app = mobileapp;
    }

    @Override
    public void onMessage(RemoteMessage remotemessage) {
        if (mobileapp.messageCallback != null) {
            mobileapp.messageCallback.onMessage(remotemessage);
        }
    }
}
