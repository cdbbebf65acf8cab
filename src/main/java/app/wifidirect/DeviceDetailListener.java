/*
 * Receives P2P connection info, keeps the latest copy in its own groupInfo field, and logs the
 * group owner address, the group state and the full info.
 */
package app.wifidirect;

import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import app.Logger;

public final class DeviceDetailListener implements WifiP2pManager.ConnectionInfoListener {
    private WifiP2pInfo groupInfo;

    @Override
    public final void onConnectionInfoAvailable(WifiP2pInfo info) {
        groupInfo = info;

        // The owner address can be null, so it is logged only when present.
        if (info.groupOwnerAddress != null)
            Logger.log("DeviceDetailListener", "Group Owner IP - " + info.groupOwnerAddress.getHostAddress(), 3);

        Logger.log("DeviceDetailListener", "groupFormed " + info.groupFormed, 4);
        Logger.log("DeviceDetailListener", "isGroupOwner " + info.isGroupOwner, 4);

        Logger.log("DeviceDetailListener", "other info:\n" + info.toString(), 4);

        if (info.groupFormed) {
            if (info.isGroupOwner) {
            } else {
            }
        }
    }

}
