/*
 * Receives the Android GATT callbacks for the connection and turns them into connectionState
 * changes and listener calls. A connect event moves the state to 2 and starts service discovery;
 * successful discovery moves it to 3, which BleManager.connect waits for. A disconnect or error
 * status sets 0, closes the gatt and clears the stored address. Indications go to dataListener,
 * read and write results set completion flags on the connection, and MTU changes resize the static
 * write chunk.
 */
package app.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

final class GattEventCallback extends BluetoothGattCallback {
    final BluetoothLeClass connection;

    GattEventCallback(BluetoothLeClass connection) {
        super();
        this.connection = connection;
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Indications and notifications go to dataListener, which BleManager sets to
        // IndicateHandler.
        this.connection.dataListener.onCharacteristicIndicate(gatt, characteristic);
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Status 0 is BluetoothGatt.GATT_SUCCESS. Only the log depends on it: the value and
        // readComplete are stored whatever the status.
        if (status == 0) {
            BluetoothLeClass.log("onCharRead " + gatt.getDevice().getName() + " read " + characteristic.getUuid().toString() + " -> \r\n" + new String(characteristic.getValue()), 4);
        }
        this.connection.readData = characteristic.getValue();
        this.connection.readComplete = true;
        IndicateListener listener = this.connection.dataListener;
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        BluetoothLeClass.log("onCharWrite " + gatt.getDevice().getName() + " write " + characteristic.getUuid().toString() + " -> \r\n" + new String(characteristic.getValue()), 4);
        // writeComplete is set only for status 0, so a failed write leaves the flag as it was.
        if (status == 0) {
            this.connection.writeComplete = true;
            IndicateListener listener = this.connection.dataListener;
        }
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newStatus) {
        // newStatus values 2 and 0 are BluetoothProfile.STATE_CONNECTED and STATE_DISCONNECTED;
        // other states that arrive with status 0 are ignored.
        if (status == 0) {
            if (newStatus == 2) {
                BluetoothLeClass.log("Connected to GATT server. cur:" + status + " newStat:" + newStatus, 3);
                // State 2 means the link is up but not yet usable; isConnected stays false until
                // discovery succeeds.
                this.connection.connectionState = 2;
                this.connection.bluetoothGatt = gatt;
                this.connection.connectionListener.onConnect();
                // The result of discoverServices is only logged.
                BluetoothLeClass.log("Attempting to start service discovery:" + this.connection.bluetoothGatt.discoverServices() + " cur:" + status + " newStat:" + newStatus, 3);
            } else if (newStatus == 0) {
                BluetoothLeClass.log("Disconnected from GATT server for newStat:" + newStatus + " status:" + status, 3);
                // Setting 0 ends BleManager.connect's wait loop with -1 and stops readIndication's
                // loop.
                this.connection.connectionState = 0;
                this.connection.notifyListener.onDisconnect();
                if (this.connection.bluetoothGatt != null) {
                    // The gatt passed in is closed and the stored reference cleared; together with
                    // the cleared address, the next connect opens a new gatt.
                    gatt.close();
                    this.connection.bluetoothGatt = null;
                }
                BluetoothLeClass.clearDeviceAddress(this.connection);
            }
        } else {
            // An error status (the usual link loss: 8 timeout, 19, 133) resets the state and the
            // gatt, and tells the disconnect listener like a clean disconnect.
            BluetoothLeClass.log("Disconnected from GATT for status :" + status + " newStat:" + newStatus, 3);
            this.connection.connectionState = 0;
            this.connection.notifyListener.onDisconnect();
            if (this.connection.bluetoothGatt != null) {
                gatt.close();
                this.connection.bluetoothGatt = null;
            }
            BluetoothLeClass.clearDeviceAddress(this.connection);
        }
    }

    @Override
    public final void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        BluetoothLeClass.log("onMtuChanged " + mtu + " " + status, 3);
        // This is a static field, so the value applies to every connection. An ATT write
        // carries at most mtu - 3 bytes.
        BluetoothLeClass.MAX_WRITE_CHUNK_SIZE = mtu - 3;
        if (this.connection.serviceListener != null) {
            MtuListener listener = this.connection.serviceListener;
        }
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        BluetoothLeClass.log("onServicesDiscovered status " + status, 3);
        if (status == 0) {
            // displayGattServices receives null if the gatt reference has already been cleared.
            BluetoothLeClass.displayGattServices(this.connection, this.connection.bluetoothGatt == null ? null : this.connection.bluetoothGatt.getServices());
            // State 3 is what connect polls for and what isConnected reports as connected.
            this.connection.connectionState = 3;
            this.connection.writeListener.onServiceDiscover();
            if (Build.VERSION.SDK_INT >= 21) {
                return;
            }
            return;
        }
        // A failed discovery drops the link and still notifies writeListener, so that listener
        // runs on either outcome.
        this.connection.disconnect();
        this.connection.writeListener.onServiceDiscover();
        BluetoothLeClass.log("onServicesDiscovered received: " + status, 1);
    }
}
