/*
 * Checked-change listener that copies the remember checkbox into the activity's retryCount: 1 when
 * checked and 0 when not.
 */
package com.belraren.android.mobileapp;

import android.widget.CompoundButton;

class LoginCheckBoxListener implements CompoundButton.OnCheckedChangeListener {
    final LoginActivity activity;

    LoginCheckBoxListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        this.activity.nameEdit.getText().toString();
        // The state is read from the activity's rememberCheckBox field rather than from the
        // isChecked argument passed in.
        if (this.activity.rememberCheckBox.isChecked()) {
            this.activity.retryCount = 1;
        } else {
            this.activity.retryCount = 0;
        }
    }
}
