/*
 * The connection's scanListener, installed by BleManager; it passes each batch on to the app's
 * scanResultListener.
 */
package app.ble;

final class ScanResultForwarder implements ScanResultReceiver {
    final BleManager manager;

    ScanResultForwarder(BleManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onScanResult(ScanResultBatch scanResult) {
        BleManager.log("BLE onScan", 4);
        // Without a listener the batch is only logged as an error, and the device still stays in
        // the connection's result list.
        if (this.manager.scanResultListener == null) {
            BleManager.log("mOnScanResultListener not initial", 0);
        } else {
            this.manager.scanResultListener.onScanResult(scanResult);
        }
    }
}
