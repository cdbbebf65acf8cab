/*
 * Service discovery listener that BleManager installs as the connection's writeListener; it only
 * logs the event.
 */
package app.ble;

final class ServiceDiscoverListenerAdapter implements ServiceDiscoverListener {
    final BleManager manager;

    ServiceDiscoverListenerAdapter(BleManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onServiceDiscover() {
        BleManager.log("BLE onServiceDiscover", 3);
    }
}
