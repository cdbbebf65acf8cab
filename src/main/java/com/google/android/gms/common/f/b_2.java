/*
 * Six static e0 entries keyed under gms:common:stats:connections, each with a second argument.
 * Class a reads a for its level, b, c, d and e_3 as comma-separated lists, and f for both d_2
 * objects.
 */
package com.google.android.gms.common.f;

import e.a.a.a.d.e0;

public final class b_2 {
    public static e0 a = e0.b("gms:common:stats:connections:level", c_2.b);
    public static e0 b = e0.d("gms:common:stats:connections:ignored_calling_processes", "");
    public static e0 c = e0.d("gms:common:stats:connections:ignored_calling_services", "");
    public static e0 d = e0.d("gms:common:stats:connections:ignored_target_processes", "");
    public static e0 e_3 = e0.d("gms:common:stats:connections:ignored_target_services", "com.google.android.gms.auth.GetToken");
    public static e0 f = e0.c("gms:common:stats:connections:time_out_duration", 600000L);
}
