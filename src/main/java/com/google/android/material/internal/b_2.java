/*
 * Drawable subclass whose draw, getOpacity, setAlpha and setColorFilter all execute throw null, so
 * each call raises a NullPointerException.
 */
package com.google.android.material.internal;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

public class b_2 extends Drawable {

    @Override
    public void draw(Canvas canvas) {
        throw null;
    }

    @Override
    public int getOpacity() {
        throw null;
    }

    @Override
    public void setAlpha(int alpha) {
        throw null;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        throw null;
    }
}
