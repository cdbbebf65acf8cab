/*
 * Disconnect listener that BleManager installs as the connection's notifyListener; it logs the
 * event and passes it on to the app's disconnectCallback.
 */
package app.ble;

final class DisconnectListenerAdapter implements DisconnectListener {
    final BleManager manager;

    DisconnectListenerAdapter(BleManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onDisconnect() {
        BleManager.log("BLE onDisconnect", 3);
        // A null disconnectCallback just skips the forwarding.
        if (this.manager.disconnectCallback != null) {
            this.manager.disconnectCallback.onDisconnect();
        }
    }
}
