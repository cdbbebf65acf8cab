/*
 * Holds fields for a device's advertising data and is handed to parseScanRecord by
 * ScanCallbackHandler. It starts with label "Default", the numeric fields at -1, every flag false,
 * and key and iv as two-byte arrays.
 */
package app.ble;

public class ScanRecord {
    public String label;
    public String text;
    public byte[] key;
    public byte[] iv;
    public byte mode;
    public int timeout;
    public int length;
    public boolean secure;
    public boolean connected;
    public boolean paired;
    public boolean encrypted;

    public ScanRecord() {
        this.label = "Default";
        this.text = null;
        this.key = new byte[2];
        this.iv = new byte[2];
        this.mode = -1;
        this.timeout = -1;
        this.length = -1;
        this.secure = false;
        this.connected = false;
        this.paired = false;
        this.encrypted = false;
    }
}
