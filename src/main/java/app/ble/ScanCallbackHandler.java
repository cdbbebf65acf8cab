/*
 * Turns each LE scan result into a ScanDevice, keeps the connection's device list free of
 * duplicate addresses, and reports the device to scanListener as a one-entry batch.
 * BluetoothLeClass.parseScanRecord receives the raw advertising bytes along with the device's new
 * ScanRecord.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

final class ScanCallbackHandler extends ScanCallback {
    final BluetoothLeClass connection;

    ScanCallbackHandler(BluetoothLeClass connection) {
        super();
        this.connection = connection;
    }

    @Override
    public final void onScanResult(int callbackType, ScanResult result) {
        boolean foundExisting = false;
        BluetoothDevice bluetoothDevice = result.getDevice();
        BluetoothLeClass.log("onScanResult get device: " + bluetoothDevice.getName() + " mac address : " + bluetoothDevice.getAddress(), 4);
        BluetoothLeClass.log("Founddevice name:" + bluetoothDevice.getName(), 4);
        ScanDevice scanDevice = new ScanDevice();
        scanDevice.name = bluetoothDevice.getName();
        scanDevice.address = bluetoothDevice.getAddress();
        scanDevice.rssi = result.getRssi();
        scanDevice.record = new ScanRecord();
        BluetoothLeClass.parseScanRecord(result.getScanRecord().getBytes(), scanDevice.record);
        // Replace an already known device with the same address, otherwise append it
        for (int index = 0; index < this.connection.scanResultHandler.size(); index++) {
            if (this.connection.scanResultHandler.devices.get(index).address.equals(scanDevice.address)) {
                foundExisting = true;
                this.connection.scanResultHandler.devices.remove(index);
                this.connection.scanResultHandler.devices.add(index, scanDevice);
                break;
            }
        }
        if (!foundExisting) {
            this.connection.scanResultHandler.devices.add(scanDevice);
        }
        // Listeners receive only the new device, not the whole accumulated list.
        ScanResultBatch addBatch = new ScanResultBatch();
        addBatch.devices.add(scanDevice);
        this.connection.scanListener.onScanResult(addBatch);
    }
}
