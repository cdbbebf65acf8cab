/*
 * Callback that receives a MAC address string from its caller.
 */
package app.wifidirect;

public interface MacAddressCallback {
    void onMacAddress(String addr);
}
