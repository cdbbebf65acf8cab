/*
 * Reports the result of a P2P disconnect to WifiP2pService. On success it clears connectSucceeded
 * and groupInfo and sets actionDone last. On failure it only sets actionDone, so the connection
 * state stays as it was.
 */
package app.wifidirect;

import android.net.wifi.p2p.WifiP2pManager;

import app.Logger;

public final class DisconnectListener implements WifiP2pManager.ActionListener {
    final WifiP2pService service;

    public DisconnectListener(WifiP2pService service) {
        this.service = service;
    }

    @Override
    public final void onSuccess() {
        Logger.log("WiFiDirectService", "Disconnect onSuccess", 3);
        this.service.connectSucceeded = false;
        this.service.groupInfo = null;
        this.service.actionDone = true;
    }

    @Override
    public final void onFailure(int reason) {
        Logger.log("WiFiDirectService", "Disconnect failed. Reason :" + reason, 3);
        this.service.actionDone = true;
    }

}
