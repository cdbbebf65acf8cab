/*
 * Animator listener that sets the connect screen's progress view to VISIBLE or GONE (8) when a
 * fade animation ends, as chosen by the flag given at construction.
 */
package com.belraren.android.mobileapp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ConnectFadeListener extends AnimatorListenerAdapter {

    final ConnectActivity activity;

    /**
     * true leaves the progress view visible once the animation ends; false hides it.
     */
    final boolean visible;

    ConnectFadeListener(ConnectActivity connectactivity, boolean flag) {
        super();
        this.activity = connectactivity;
        this.visible = flag;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        View view = activity.progressView;
        int i;
        if (visible)
            i = View.VISIBLE;
        else
            i = 8;
        view.setVisibility(i);
    }
}
