/*
 * Callback that the connection runs once a GATT link to the device comes up.
 */
package app.ble;

public interface ConnectListener {
    void onConnect();
}
