/*
 * Callback that runs after service discovery ends, whether it succeeded or failed.
 */
package app.ble;

public interface ServiceDiscoverListener {
    void onServiceDiscover();
}
