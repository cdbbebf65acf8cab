/*
 * One device found by a scan: its name, address, signal strength and advertising record.
 */
package app.ble;

public class ScanDevice {
    public String name;
    public String address;
    public ScanRecord record;
    public int rssi;

    public ScanDevice() {
        this.name = null;
        this.address = null;
        this.record = null;
        this.rssi = 0;
    }
}
