/*
 * Input callback for LoginActivity that accepts any input, null included, and has no other effect.
 */
package com.belraren.android.mobileapp;

import app.support.InputCallback;

final class LoginCallback implements InputCallback {
    final LoginActivity activity;

    LoginCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept(String title) {
        return true;
    }
}
