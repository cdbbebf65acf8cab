/*
 * MTU listener that BleManager installs; it holds the manager and defines no methods of its own.
 */
package app.ble;

final class NoopMtuListener implements MtuListener {
    final BleManager manager;

    NoopMtuListener(BleManager manager) {
        this.manager = manager;
    }
}
