/*
 * Stores a reported MAC address in the service's macAddress field, replacing any earlier value,
 * and logs it.
 */
package app.wifidirect;

import app.Logger;

final class MacForwarder implements MacAddressCallback {
    final WifiP2pService service;

    MacForwarder(WifiP2pService service) {
        this.service = service;
    }

    @Override
    public final void onMacAddress(String szMacAddress) {
        this.service.macAddress = szMacAddress;
        Logger.log("WiFiDirectService", "szMacAddress: " + this.service.macAddress, 4);
    }

}
