/*
 * Passes itself to f and g in its constructor and implements the b and c callbacks. Each callback
 * takes a node and only logs a fixed line through the shared Logger.
 */
package app.upnp;

import app.Logger;
import g.a.d.c.b_2;
import g.a.d.c.d_2;
import g.a.d.f.f_2;
import g.a.d.j;

public class UpnpControlPoint extends j implements b_2, d_2 {
    public UpnpControlPoint(){
        this.f(this);
        this.g(this);
    }

    static void log(String msg, int lv) {
        Logger.log("CustomControlPoint", msg, lv);
    }

    @Override
    public void b(f_2 deviceNode) {
        log("deviceNotifyReceived", 3);
    }

    @Override
    public void c(f_2 deviceNode) {
        log("deviceSearchResponseReceived", 3);
    }

}
