/*
 * Callback that the scan handler calls on the connection with each one-device batch.
 */
package app.ble;

public interface ScanResultReceiver {
    void onScanResult(ScanResultBatch scanResult);
}
