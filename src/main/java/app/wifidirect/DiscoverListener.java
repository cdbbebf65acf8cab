/*
 * Reports the result of a peer discovery request. Each callback stores discoverSucceeded and only
 * then sets actionDone, which ends the polling wait in startPeerDiscover so that it reads the
 * stored result.
 */
package app.wifidirect;

import android.net.wifi.p2p.WifiP2pManager;

import app.Logger;

final class DiscoverListener implements WifiP2pManager.ActionListener {
    final WifiP2pService service;

    DiscoverListener(WifiP2pService service) {
        this.service = service;
    }

    @Override
    public final void onFailure(int reason) {
        Logger.log("WiFiDirectService", "StartPeerDiscover onFailure", 3);
        this.service.discoverSucceeded = false;
        this.service.actionDone = true;
    }

    @Override
    public final void onSuccess() {
        Logger.log("WiFiDirectService", "StartPeerDiscover onSuccess", 3);
        this.service.discoverSucceeded = true;
        this.service.actionDone = true;
    }

}
