/*
 * Builds Android Wi-Fi network configurations and asks WifiManager to join them.
 * createConfiguration removes any saved network with the same SSID. When that removal fails, it
 * remembers the saved network id in existingNetworkId, which connect falls back to if addNetwork
 * rejects the new configuration. The fallback therefore depends on createConfiguration having been
 * called before connect on the same instance.
 */
package app.network;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import app.Logger;

import java.util.Iterator;

public final class WifiController {

    /**
     * Object of WifiManager
     */
    private WifiManager wifiManager;
    /**
     * Object of Existing network id
     */
    private int existingNetworkId = -1;

    public WifiController(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Find out configured network
     *
     * @param networkSSID SSID of Connected Network
     */
    private WifiConfiguration findConfiguredNetwork(String networkSSID) {
        // Scans the saved networks in order: the inner loop skips entries until one matches, and
        // the first match is returned, or null when none does.
        Iterator iterator = wifiManager.getConfiguredNetworks().iterator();
        do {
            WifiConfiguration wifiConfiguration;
            do {
                if (!iterator.hasNext()) {
                    return null;
                }
                wifiConfiguration = (WifiConfiguration) iterator.next();
            } while (!wifiConfiguration.SSID.equals("\"" + networkSSID + "\""));
            return wifiConfiguration;
        } while (true);
    }

    public final int connect(WifiConfiguration wifiConfiguration) {
        int wcgID = wifiManager.addNetwork(wifiConfiguration);
        Logger.log("NetworkControler", "wcgID: " + wcgID, 4);
        boolean btnConnectEnabled;
        // addNetwork returns -1 on failure; the network kept by createConfiguration is then
        // enabled instead, if there is one. Passing true also disables the other saved networks so
        // the device tries this one.
        if (wcgID == -1) {
            btnConnectEnabled = existingNetworkId != -1 && wifiManager.enableNetwork(existingNetworkId, true);
        } else {
            btnConnectEnabled = wifiManager.enableNetwork(wcgID, true);
        }
        Logger.log("NetworkControler", "res: " + btnConnectEnabled, 4);

        if (btnConnectEnabled)
            return 0;
        else
            return -1;
    }

    public final WifiConfiguration createConfiguration(String SSID, String PWD, int wifiEnMode) {
        WifiConfiguration wifiConfiguration = new WifiConfiguration();
        wifiConfiguration.allowedAuthAlgorithms.clear();
        wifiConfiguration.allowedGroupCiphers.clear();
        wifiConfiguration.allowedKeyManagement.clear();
        wifiConfiguration.allowedPairwiseCiphers.clear();
        wifiConfiguration.allowedProtocols.clear();
        wifiConfiguration.SSID = ("\"" + SSID + "\"");
        WifiConfiguration tempConfig = findConfiguredNetwork(SSID);
        // Reset on every call so that connect never reuses an id from an earlier SSID.
        existingNetworkId = -1;
        // A successful removal leaves existingNetworkId at -1; only a network that could not be
        // removed is remembered.
        if (tempConfig != null && !wifiManager.removeNetwork(tempConfig.networkId)) {
            existingNetworkId = tempConfig.networkId;
        }

        // Mode 1 configures an open network with no key management; modes 2 and 3 set up WEP and
        // WPA-PSK, and other values leave the key management set empty.
        if (wifiEnMode == 1) {
            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wifiConfiguration.status = WifiConfiguration.Status.ENABLED;
            wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        }

        if (wifiEnMode == 2) {
            wifiConfiguration.hiddenSSID = true;
            // A quoted key is taken as ASCII text rather than hex digits.
            wifiConfiguration.wepKeys[0] = ("\"" + PWD + "\"");
            wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wifiConfiguration.wepTxKeyIndex = 0;
        }

        if (wifiEnMode == 3) {
            // Quoting marks the pre-shared key as a passphrase rather than a 64-digit hex key.
            wifiConfiguration.preSharedKey = ("\"" + PWD + "\"");
            wifiConfiguration.hiddenSSID = true;
            wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wifiConfiguration.status = WifiConfiguration.Status.ENABLED;
        }
        return wifiConfiguration;
    }

}
