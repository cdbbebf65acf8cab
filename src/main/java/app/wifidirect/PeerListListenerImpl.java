/*
 * On each system peer report, clears one reused peer list and refills it. It hands the list to the
 * callback and then logs each peer's name and address.
 */
package app.wifidirect;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;

import app.Logger;

import java.util.ArrayList;
import java.util.List;

public final class PeerListListenerImpl implements WifiP2pManager.PeerListListener {
    /**
     * The callback receives the same list object every time, so a receiver that keeps it sees
     * later refills and the clear done by resetState.
     */
    List peers = new ArrayList();
    /**
     * WifiDirectReceiver sets this field when this device's details change.
     */
    WifiP2pDevice selfDevice;
    private PeerListCallback callback = null;

    public PeerListListenerImpl(PeerListCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onPeersAvailable(WifiP2pDeviceList peerList) {
        peers.clear();
        peers.addAll(peerList.getDeviceList());

        Logger.log("DeviceListListener", "onPeersAvailable:" + peers.size(), 3);

        this.callback.onPeers(peers);

        for (int i = 0; i < this.peers.size(); i++) {
            Logger.log("DeviceListListener", "peer[" + i + "]:" + ((WifiP2pDevice) this.peers.get(i)).deviceName, 4);
            Logger.log("DeviceListListener", "peer[" + i + "]:" + ((WifiP2pDevice) this.peers.get(i)).deviceAddress, 4);
        }

        if (this.peers.size() == 0)
            Logger.log("DeviceListListener", "No devices found", 1);
    }

}
