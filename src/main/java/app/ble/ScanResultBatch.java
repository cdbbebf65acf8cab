package app.ble;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of scanned devices: the scan callback's cumulative list, or a batch of new results.
 */
public class ScanResultBatch {
    public List<ScanDevice> devices = new ArrayList<ScanDevice>();

    public int size() {
        return devices.size();
    }

    public int getDeviceNumber() {
        return devices.size();
    }

    public void add(ScanDevice device) {
        devices.add(device);
    }

    public void clear() {
        devices.clear();
    }
}
