/*
 * Lazily created singleton that binds and unbinds services. The constructor uses the cached level
 * from a(): when it equals c_2.b, the four lists stay empty and h and i stay null. Otherwise it
 * splits the four b_2 string values on commas and builds two d_2 objects. d() refuses to bind when
 * h() reports the intent's target package as stopped, and otherwise calls bindService; b()
 * unbinds; c() and g() do nothing.
 */
package com.google.android.gms.common.f;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class a {
    private static a b;
    private static Integer c;
    private static final Object a = new Object();
    private final List d;
    private final List e;
    private final List f;
    private final List g;
    private d_2 h;
    private d_2 i;

    private a() {
        if (f()) {
            List list = Collections.EMPTY_LIST;
            this.d = list;
            this.e = list;
            this.f = list;
            this.g = list;
            return;
        }
        String list2 = (String) b_2.b.a();
        // A null value gives an empty list; otherwise, for example, "p1,p2" becomes [p1, p2].
        this.d = list2 == null ? Collections.EMPTY_LIST : Arrays.asList(list2.split(","));
        String list3 = (String) b_2.c.a();
        this.e = list3 == null ? Collections.EMPTY_LIST : Arrays.asList(list3.split(","));
        String list4 = (String) b_2.d.a();
        this.f = list4 == null ? Collections.EMPTY_LIST : Arrays.asList(list4.split(","));
        String list5 = (String) b_2.e_3.a();
        this.g = list5 == null ? Collections.EMPTY_LIST : Arrays.asList(list5.split(","));
        // Both d_2 instances get 1024 and the b_2.f value, which is declared there with 600000L.
        this.h = new d_2(1024, (Long) b_2.f.a());
        this.i = new d_2(1024, (Long) b_2.f.a());
    }

    private static int a() {
        Integer num;
        // The level is computed once and cached in c, and a SecurityException falls back to c_2.b.
        if (c == null) {
            try {
                if (com.google.android.gms.common.util.b_2.a()) {
                    num = (Integer) b_2.a.a();
                } else {
                    num = c_2.b;
                }
                c = num;
            } catch (SecurityException e) {
                c = c_2.b;
            }
        }
        return c;
    }

    public static a e() {
        // Creation happens under the lock object a, so concurrent first calls build only one
        // instance.
        synchronized (a) {
            if (b == null) {
                b = new a();
            }
        }
        return b;
    }

    private boolean f() {
        return a() == c_2.b;
    }

    private boolean h(Context context, Intent intent) {
        ComponentName component = intent.getComponent();
        // Intents without an explicit component skip the stopped-package check and go straight to
        // bindService.
        if (component == null) {
            return false;
        }
        return com.google.android.gms.common.util.b_2.b(context, component.getPackageName());
    }

    @SuppressLint({"UntrackedBindService"})
    public void b(Context context, ServiceConnection serviceConnection) {
        context.unbindService(serviceConnection);
    }

    public void c(Context context, ServiceConnection serviceConnection, String str, Intent intent) {
    }

    @SuppressLint({"UntrackedBindService"})
    public boolean d(Context context, String str, Intent intent, ServiceConnection serviceConnection, int i) {
        if (h(context, intent)) {
            Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
            return false;
        }
        return context.bindService(intent, serviceConnection, i);
    }

    public void g(Context context, ServiceConnection serviceConnection) {
    }
}
