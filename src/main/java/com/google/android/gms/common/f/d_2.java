/*
 * Keeps the constructor's long and int, plus a new n; class a passes 1024.
 */
package com.google.android.gms.common.f;

import d.e.n;

public class d_2 {
    private final long a;
    private final int b;
    private final n c;

    public d_2(int i, long j) {
        this.a = j;
        this.b = i;
        this.c = new n();
    }
}
