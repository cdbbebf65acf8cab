/*
 * Callback that runs whenever GattEventCallback sees the link drop or fail.
 */
package app.ble;

public interface DisconnectListener {
    void onDisconnect();
}
