/*
 * Routes a click on the view it is attached to into the AboutActivity's back handling, as if the
 * back key were pressed.
 */
package com.belraren.android.mobileapp;

import android.view.View;

/**
 * Listen for back button click.
 * */
class AboutBackListener implements android.view.View.OnClickListener {
    final AboutActivity activity;

    AboutBackListener(AboutActivity act) {
        activity = act;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
