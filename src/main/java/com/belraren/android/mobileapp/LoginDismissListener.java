/*
 * Dismiss listener for LoginActivity dialogs whose handler is empty, so a dismissal triggers
 * nothing here.
 */
package com.belraren.android.mobileapp;

import android.content.DialogInterface;

final class LoginDismissListener implements DialogInterface.OnDismissListener {
    final LoginActivity activity;

    LoginDismissListener(LoginActivity act) {
        activity = act;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {

    }
}
