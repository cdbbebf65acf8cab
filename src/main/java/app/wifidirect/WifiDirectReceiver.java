/*
 * Routes Wi-Fi P2P system broadcasts to WifiP2pService. A state change sets the enabled flag, and
 * a peer change asks the manager for the peer list. A connection change either asks for connection
 * info or resets state. A this-device change records the device and reports its MAC address.
 * Answers to these requests arrive later in the service's listeners.
 */
package app.wifidirect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;

import app.Logger;

public final class WifiDirectReceiver extends BroadcastReceiver {
    // callback for this device's P2P MAC address
    public MacAddressCallback macListener = null;
    private WifiP2pManager manager;
    private WifiP2pManager.Channel channel;
    private WifiP2pService service;

    public WifiDirectReceiver(WifiP2pManager manager, WifiP2pManager.Channel channel, WifiP2pService service) {
        this.manager = manager;
        this.channel = channel;
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        Logger.log("WiFiDirectBroadcastReceiver", "onReceive:" + action, 3);
        if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
            // A missing extra gives -1, which falls to the else branch like any state other than
            // enabled. The service is then marked disabled, and its peer list and connection state
            // are cleared.
            int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
            if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                this.service.setWifiP2pEnabled(true);
            } else {
                this.service.setWifiP2pEnabled(false);
                this.service.resetState();
            }
            Logger.log("WiFiDirectBroadcastReceiver", "P2P state changed - " + state, 4);
        } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
            if (this.manager != null)	//	async
                this.manager.requestPeers(this.channel, this.service.peerListListener);

            Logger.log("WiFiDirectBroadcastReceiver", "P2P peers changed", 4);
        } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            // Without a manager, the broadcast is ignored before the network info extra is read.
            if (this.manager == null)
                return;

            NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
            Logger.log("WiFiDirectBroadcastReceiver", "networkInfo:" + networkInfo.isConnected(), 4);
            if (networkInfo.isConnected()) {
                // The connection info is delivered later to the service's DeviceDetailListener.
                this.manager.requestConnectionInfo(this.channel, this.service.connectionInfoListener);
            } else {
                // It's a disconnect
                this.service.resetState();
            }
        } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
            this.service.peerListListener.selfDevice = (WifiP2pDevice) intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);

            String szMacAddress = ((WifiP2pDevice) intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE)).deviceAddress;
            Logger.log("WiFiDirectBroadcastReceiver", "Device WiFi P2p MAC Address: " + szMacAddress, 3);
            // macListener is called here without a null check, so it must be assigned before this
            // broadcast arrives.
            this.macListener.onMacAddress(szMacAddress);
        }
    }

}
