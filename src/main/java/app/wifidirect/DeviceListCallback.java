/*
 * Callback that receives a list of discovered Wi-Fi Direct devices.
 */
package app.wifidirect;

import java.util.List;

public interface DeviceListCallback {
    void onDeviceList(List list);
}
