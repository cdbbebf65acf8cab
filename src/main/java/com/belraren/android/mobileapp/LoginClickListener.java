/*
 * Handles the login button: disables it, stores the typed name and password in LoginActivity's
 * static fields and reloads the server list. It then either selects the first server in state 1
 * and attempts login, or shows a warning when no server is in state 1 or the list is empty.
 */
package com.belraren.android.mobileapp;

import android.view.View;

import java.util.concurrent.ExecutionException;

class LoginClickListener implements View.OnClickListener {
    final LoginActivity activity;

    LoginClickListener(LoginActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public void onClick(View v) {
        this.activity.loginButton.setEnabled(false);
        AppLog.log("Result : press login button on login page!");
        LoginActivity.savedUsername = this.activity.nameEdit.getText().toString();
        LoginActivity.savedPassword = this.activity.passwordEdit.getText().toString();
        // serverList is fetched from the app again on each click, so the loop below sees the
        // current entries.
        this.activity.serverList = this.activity.app.getServerList();
        this.activity.passwordEdit.clearFocus();
        this.activity.nameEdit.clearFocus();
        this.activity.loginButton.requestFocus();
        boolean ok = false;
        if (this.activity.serverList.size() != 0) {
            // Selection is reset first, and the loop then selects only the first match; for
            // example, states [0,1,1] select index 1 and break.
            this.activity.app.resetServerSelection();
            int i = 0;
            // use the first server whose state is 1
            while (i < this.activity.serverList.size()) {
                if (((ServerEntry) this.activity.serverList.get(i)).state.intValue() == 1) {
                    ok = true;
                    try {
                        this.activity.app.selectServer(((ServerEntry) this.activity.serverList.get(i)).address);
                    } catch (ExecutionException e) {
                    } catch (InterruptedException e2) {
                    }
                    break;
                }
                i++;
            }
            if (ok == false) {
                this.activity.showErrorDialog("Warning", "Please select one server.");
                return;
            }
            // Exceptions from attemptLogin, like those from selectServer, are swallowed, so a
            // failure shows no message here.
            try {
                this.activity.attemptLogin();
            } catch (Exception e3) {
            }
        } else {
            // restoreCredentials is set only on the empty-list path, before the warning.
            LoginActivity.restoreCredentials = true;
            this.activity.showErrorDialog("Warning", "Please add new server!");
        }
    }
}
