/*
 * Connect listener that BleManager installs on the connection; it only logs the event and leaves
 * manager state alone.
 */
package app.ble;

final class ConnectListenerAdapter implements ConnectListener {
    final BleManager manager;

    ConnectListenerAdapter(BleManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onConnect() {
        BleManager.log("BLE onConnect", 3);
    }
}
