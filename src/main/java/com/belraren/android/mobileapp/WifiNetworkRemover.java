/*
 * Background thread that removes each saved Wi-Fi configuration whose SSID matches the given name,
 * then sets done and notifies waiters on this object. It reads the saved networks only when fine
 * location permission is granted.
 */
package com.belraren.android.mobileapp;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiNetworkRemover extends Thread {
    final mobileapp app;
    Boolean done = false;
    String ssid;

    WifiNetworkRemover(mobileapp mobileappVar, String str) {
        this.app = mobileappVar;
        this.ssid = str;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        synchronized (this) {
            WifiManager wifiManager = (WifiManager) this.app.getApplicationContext().getSystemService("wifi");
            // 0 is PackageManager.PERMISSION_GRANTED. Any other result skips removal but still
            // sets done and notifies, so a waiting thread is not left blocked.
            if (androidx.core.content.ContextCompat.checkSelfPermission(this.app.getBaseContext(), "android.permission.ACCESS_FINE_LOCATION") != 0) {
                this.done = true;
                notify();
                return;
            }
            List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
            if (configuredNetworks != null) {
                for (int i = 0; i < configuredNetworks.size(); i++) {
                    // The name is wrapped in double quotes before comparing, so MyCam is matched
                    // as "MyCam"; saveConfiguration runs after each removal.
                    if (configuredNetworks.get(i).SSID.equals("\"" + this.ssid + "\"")) {
                        wifiManager.removeNetwork(configuredNetworks.get(i).networkId);
                        wifiManager.saveConfiguration();
                    }
                }
            }
            this.done = true;
            notify();
        }
    }
}
