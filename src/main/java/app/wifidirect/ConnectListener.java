/*
 * Reports the result of a P2P connect request to WifiP2pService, whose connect() polls actionDone
 * and then reads connectSucceeded.
 */
package app.wifidirect;

import android.net.wifi.p2p.WifiP2pManager;

import app.Logger;

final class ConnectListener implements WifiP2pManager.ActionListener {
    final WifiP2pService service;

    ConnectListener(WifiP2pService service) {
        this.service = service;
    }

    @Override
    public final void onFailure(int reason) {
        Logger.log("WiFiDirectService", "[DEBUG] connect onFailure: " + reason, 3);
        this.service.actionDone = true;
        this.service.connectSucceeded = false;
    }

    @Override
    public final void onSuccess() {
        Logger.log("WiFiDirectService", "[DEBUG] connect onSuccess", 3);
        // The result is stored before actionDone is set, so the polling thread reads it only after
        // it has been written.
        this.service.connectSucceeded = true;
        this.service.actionDone = true;
    }

}
