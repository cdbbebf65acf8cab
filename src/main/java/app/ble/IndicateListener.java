/*
 * Callback for the characteristic change events that GattEventCallback passes on.
 */
package app.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public interface IndicateListener {
    void onCharacteristicIndicate(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
}
