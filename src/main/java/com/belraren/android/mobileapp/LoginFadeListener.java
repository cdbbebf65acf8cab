/*
 * Animation listener that, once a fade ends, leaves LoginActivity's progress view shown if built
 * with true, or removes it from layout (GONE) if built with false.
 */
package com.belraren.android.mobileapp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class LoginFadeListener extends AnimatorListenerAdapter {
    final LoginActivity activity;
    final boolean visible;

    LoginFadeListener(LoginActivity act, boolean vi) {
        activity = act;
        visible = vi;
    }

    @Override public void onAnimationEnd(Animator animation) {
        activity.progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
