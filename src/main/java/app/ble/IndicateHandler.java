/*
 * Appends data indicated on the device's data characteristic to BleManager's receive buffer, from
 * which readIndication takes it. Every indication updates lastValue, but only one whose UUID
 * contains the characteristic string is buffered, under the same lock that readIndication uses.
 */
package app.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import app.support.SemaphoreLock;

final class IndicateHandler implements IndicateListener {
    final BleManager manager;

    IndicateHandler(BleManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onCharacteristicIndicate(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        BleManager.log("onCharIndicate " + gatt.getDevice().getName() + " Indicate " + characteristic.getUuid().toString() + " -> "
                + (characteristic.getValue() != null ? new String(characteristic.getValue()) : "null"), 4);
        if (characteristic.getValue() != null) {
            BleManager.log("length=" + characteristic.getValue().length, 4);
        }
        this.manager.lastValue = characteristic.getValue();
        // This is the same UUID string that the BleManager constructor assigns to the connection.
        if (characteristic.getUuid().toString().contains("0000200b-0000-1000-1b7f-430ea194e6cf")) {
            // Append the indicated bytes to the shared receive buffer under the lock
            byte[] value = this.manager.lastValue;
            SemaphoreLock semaphoreLock = this.manager.lock;
            semaphoreLock.acquire();
            // An indication is stored whole or not at all: with 8180 of 8192 bytes used, a 20-byte
            // value finds only 12 free and is dropped.
            if (value != null && value.length <= this.manager.buffer.length - this.manager.bufferLength) {
                System.arraycopy(value, 0, this.manager.buffer, this.manager.bufferLength, value.length);
                BleManager bleManager = this.manager;
                bleManager.bufferLength += value.length;
                BleManager.log("lDataLength=" + this.manager.bufferLength, 4);
            } else {
                BleManager.log("receive buffer full, indication dropped lDataLength=" + this.manager.bufferLength, 1);
            }
            semaphoreLock.permit.release();
        }
    }
}
