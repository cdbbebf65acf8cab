/*
 * App-facing callback that receives each batch of newly scanned devices.
 */
package app.ble;

public interface ScanResultListener {
    void onScanResult(ScanResultBatch scanResult);
}
