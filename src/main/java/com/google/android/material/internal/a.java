/*
 * Mirrors CheckableImageButton's checked state for accessibility: after each superclass call, f
 * marks the event checked to match, and g passes true and the checked state to the node info.
 */
package com.google.android.material.internal;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

class a extends d.g.n.b_2 {
    final CheckableImageButton d;

    a(CheckableImageButton checkableImageButton) {
        this.d = checkableImageButton;
    }

    @Override
    public void f(View host, AccessibilityEvent event) {
        super.f(host, event);
        event.setChecked(this.d.isChecked());
    }

    @Override
    public void g(View host, d.g.n.o1.i info) {
        super.g(host, info);
        info.S(true);
        info.T(this.d.isChecked());
    }
}
