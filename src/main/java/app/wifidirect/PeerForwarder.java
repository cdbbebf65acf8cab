/*
 * Passes peer lists on to the service's deviceListCallback; while that field is null, each list is
 * dropped.
 */
package app.wifidirect;

import java.util.List;

final class PeerForwarder implements PeerListCallback {
    final WifiP2pService service;

    PeerForwarder(WifiP2pService service) {
        this.service = service;
    }

    @Override
    public final void onPeers(List peers) {
        if (this.service.deviceListCallback != null)
            this.service.deviceListCallback.onDeviceList(peers);
    }

}
