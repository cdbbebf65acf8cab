/*
 * Calls q.c() before building the control point. stopDiscover returns 0 if no search is running
 * and -1 if there is no control point; otherwise it returns 0 or -1 from T().
 */
package app.upnp;

import android.content.Context;

import app.Logger;

import g.a.d.q;

public final class UpnpManager {
    private Context context = null;
    public UpnpControlPoint controlPoint = null;
    public boolean searching = false;
    private int state = 0;

    public UpnpManager(Context context) {
        this.context = context;

        q.c();
        this.controlPoint = new UpnpControlPoint();
    }

    public final int stopDiscover() {
        if (!this.searching) {
            Logger.log("UpnpManager", "Already stop searching", 1);
            return 0;
        }

        if (this.controlPoint == null) {
            Logger.log("UpnpManager", "StopDiscover controlPoint is null!", 0);
            return -1;
        }

        // The flag is cleared before T() runs, so searching stays false even when T() fails and -1
        // is returned.
        this.searching = false;
        return this.controlPoint.T() ? 0 : -1;
    }
}
