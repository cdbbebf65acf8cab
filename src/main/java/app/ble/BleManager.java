/*
 * Manages one Bluetooth LE link for the app through a lazily created singleton that owns a static
 * BluetoothLeClass connection. getInstance must run first: it builds the singleton, wires the
 * listener adapters into the connection and resolves the Bluetooth adapter, and the static scan,
 * send, receive and disconnect calls all use that connection. connect opens a GATT connection and
 * polls connectionState until GattEventCallback reports services discovered (3), the link drops
 * (0), the timeout passes or cancelConnect sets the flag. IndicateHandler appends indicated bytes
 * to buffer and readIndication takes them out, both under lock.
 */
package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;

import app.Logger;
import app.support.SemaphoreLock;

import java.io.IOException;

public class BleManager {
    private static BluetoothLeClass gattConnection = null;
    private static BleManager instance = null;
    private static Context appContext = null;
    public ScanResultListener scanResultListener;
    public DisconnectListener disconnectCallback;
    /**
     * Read timeout in milliseconds for readIndication; 0 means it waits for as long as the link
     * stays connected.
     */
    public int timeout;
    /**
     * Value of the most recent indication on any characteristic, set by IndicateHandler whether or
     * not it gets buffered.
     */
    public byte[] lastValue;
    /**
     * Count of unread bytes at the start of buffer; it is changed only between lock.acquire and
     * lock.permit.release, here and in IndicateHandler.
     */
    int bufferLength;
    byte[] buffer;
    final SemaphoreLock lock;
    /**
     * Set by cancelConnect and checked by the wait loop in connect; connect clears it on entry, so
     * a cancel sent before connect starts has no effect.
     */
    private boolean cancelled;
    private int connectTimeout = 5;
    /**
     * These adapters are built during field initialization, before the constructor body runs, and
     * the constructor hands them to the connection.
     */
    private ScanResultReceiver scanListener = new ScanResultForwarder(BleManager.this);
    private ConnectListener connectListener = new ConnectListenerAdapter(BleManager.this);
    private DisconnectListener disconnectListener = new DisconnectListenerAdapter(BleManager.this);
    private MtuListener mtuListener = new NoopMtuListener(BleManager.this);
    private ServiceDiscoverListener serviceDiscoverListener = new ServiceDiscoverListenerAdapter(BleManager.this);
    private IndicateListener indicateListener = new IndicateHandler(BleManager.this);

    /**
     * Writes the connection's timeout field and always returns 0; getInstance must have run first,
     * because gattConnection is dereferenced directly.
     */
    public static int setScanInterval(int millis) {
        gattConnection.timeout = millis;
        return 0;
    }

    public static int scanLeDevice(boolean enable) {
        BluetoothLeClass connection = BleManager.gattConnection;
        boolean isSuccess = false;
        ScanSettings.Builder builder;
        BluetoothLeScanner bluetoothLeScanner = connection.bluetoothAdapter.getBluetoothLeScanner();
        if (bluetoothLeScanner != null) {
            if (enable) {
                BluetoothLeClass.log("ClearBLEDevice", 4);
                // Earlier results are dropped on every start, so the device list holds only
                // devices seen since this scan began.
                connection.scanResultHandler.clear();
                BluetoothLeClass.log("scanLeDevice_Start to search all device", 3);
                builder = new ScanSettings.Builder();
                // 0 is ScanSettings.SCAN_MODE_LOW_POWER, and the null filter list makes the scan
                // report every advertising device.
                builder.setScanMode(0);
                bluetoothLeScanner.startScan(null, builder.build(), connection.scanCallback);

            } else {
                BluetoothLeClass.log("scanLeDevice_Stop", 3);
                bluetoothLeScanner.stopScan(connection.scanCallback);
            }
            isSuccess = true;
        } else {
            BluetoothLeClass.log("ERROR! failed to mBluetoothAdapter.getBluetoothLeScanner ", 0);
        }
        // Returns 0 when the scanner exists, for both start and stop, and -1 only when no LE
        // scanner is available.
        if (isSuccess) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Hands data to the connection's writeCmdToServer; it returns 0 only if that call returned 0,
     * and any other result or an IOException becomes -1.
     */
    public static int sendData(byte[] data, int size) {
        int ret = -1;
        try {
            ret = gattConnection.writeCmdToServer(data, size);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (ret == 0) return 0;
        else return -1;
    }

    /**
     * Reads size bytes from the device into data at offset. Same result mapping as sendData: 0 on
     * success, otherwise -1.
     */
    public static int receiveData(byte[] data, int offset, int size) {
        int ret = -1;
        try {
            ret = gattConnection.readCmdFromServer(data,offset,size);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(ret == 0)
            return 0;
        else
            return -1;
    }

    /**
     * Runs only from getInstance. It wires the listener adapters into a new BluetoothLeClass and
     * sets the characteristic UUID that IndicateHandler also matches before it fills buffer.
     */
    private BleManager(Context context) {
        timeout = 0;
        lastValue = null;
        bufferLength = 0;
        // Receive buffer of 8192 bytes; IndicateHandler drops any indication that would overflow
        // it.
        buffer = new byte[8192];
        lock = new SemaphoreLock();
        cancelled = false;
        appContext = context;
        gattConnection = new BluetoothLeClass(appContext);
        gattConnection.scanListener = scanListener;
        gattConnection.connectionListener = connectListener;
        gattConnection.notifyListener = disconnectListener;
        gattConnection.serviceListener = mtuListener;
        gattConnection.writeListener = serviceDiscoverListener;
        gattConnection.dataListener = indicateListener;
        gattConnection.characteristicUuid = "0000200b-0000-1000-1b7f-430ea194e6cf";
    }

    /**
     * Creates the singleton under a class lock with a second null check, then resolves the
     * BluetoothManager and adapter again on every call. On success it gives the connection a new
     * ScanResultBatch and characteristic and returns the instance. If either system service is
     * missing, it clears instance and returns null, so a later call builds a new instance.
     */
    public static BleManager getInstance(Context context) {
        String tag = "BLE_Main";
        String msg;
        int level;
        if (instance == null) {
            synchronized (BleManager.class) {
                if (instance == null) {
                    instance = new BleManager(context);
                }
                msg = "BLE_Main  is created done";
                level = 2;
            }
        } else {
            msg = "BLE_Main is existed";
            level = 3;
        }
        Logger.log(tag, msg, level);
        BluetoothLeClass connection = gattConnection;
        boolean initialized;
        // The system service is requested only when no BluetoothManager is cached yet; "bluetooth"
        // is Context.BLUETOOTH_SERVICE.
        if (connection.bluetoothManager == null
                && (connection.bluetoothManager = (BluetoothManager) connection.appContext.getSystemService("bluetooth")) == null) {
            BluetoothLeClass.log("ERROR! Unable to initialize BluetoothManager.", 0);
            initialized = false;
        } else if ((connection.bluetoothAdapter = connection.bluetoothManager.getAdapter()) != null) {
            connection.scanResultHandler = new ScanResultBatch();
            int properties = connection.characteristicProperties;
            connection.characteristic = new BluetoothGattCharacteristic(null, properties, properties);
            initialized = true;
        } else {
            BluetoothLeClass.log("ERROR! Unable to obtain a BluetoothAdapter.", 0);
            initialized = false;
        }
        if (!initialized) {
            Logger.log(tag, "ERROR! BLE_Main failed to init", 0);
            instance = null;
            return null;
        }
        return instance;
    }

    static void log(String msg, int level) {
        Logger.log("BLE_Main", msg, level);
    }

    /**
     * Delegates to the connection and returns 0 whatever the link state was.
     */
    public static int disconnect() {
        Logger.log("BLE_Main", "[TEST]DisConnect S:", 4);
        gattConnection.disconnect();
        Logger.log("BLE_Main", "[TEST]DisConnect E:", 4);
        return 0;
    }

    public final int cancelConnect() {
        int state = gattConnection.connectionState;
        // Only a connection that is still being set up can be cancelled
        if (state != 1 && state != 2) {
            return -1;
        }
        // The flag takes effect only inside connect's wait loop, which then stops waiting and
        // returns -1.
        this.cancelled = true;
        Logger.log("BLE_Main", "cancelConnect", 3);
        return 0;
    }

    /**
     * State 3 is set only by onServicesDiscovered with a success status, so a GATT link whose
     * services are still being discovered reads false.
     */
    public static boolean isConnected() {
        return gattConnection.connectionState == 3;
    }

    /**
     * 0 while the link is up with its services discovered, else -1.
     */
    public int getConnectionState() {
        return isConnected() ? 0 : -1;
    }

    /**
     * Returns 0 only if services are discovered within timeOutMs. It disconnects any earlier link
     * first. For the same address with a cached gatt it reconnects through that gatt, and
     * otherwise it opens a new GATT connection to the remote device.
     */
    public final int connect(String deviceAddress, int timeOutMs) {
        this.cancelled = false;
        disconnect();
        BluetoothLeClass connection = gattConnection;
        BluetoothAdapter adapter = connection.bluetoothAdapter;
        boolean success;
        if (adapter != null && deviceAddress != null) {
            String previousAddress = connection.deviceAddress;
            if (previousAddress != null && deviceAddress.equals(previousAddress) && connection.bluetoothGatt != null) {
                BluetoothLeClass.log("Trying to use an existing mBluetoothGatt for connection.", 3);
                if (!connection.bluetoothGatt.connect()) {
                    BluetoothLeClass.log("BLE connect fail", 0);
                    success = false;
                } else {
                    BluetoothLeClass.log("BLE is connected.", 3);
                    // State 1 marks an attempt in progress, which is also what makes cancelConnect
                    // accept a cancel.
                    connection.connectionState = 1;
                    success = true;
                }
            } else {
                BluetoothDevice remoteDevice = connection.bluetoothAdapter.getRemoteDevice(deviceAddress);
                if (remoteDevice == null) {
                    BluetoothLeClass.log("Device not found.  Unable to connect.", 1);
                    success = false;
                } else {
                    // Set before connectGatt, whose callbacks may move the state on at once.
                    connection.connectionState = 1;
                    int sdkInt = Build.VERSION.SDK_INT;
                    BluetoothGatt gatt;
                    if (sdkInt >= 23) {
                        BluetoothLeClass.log("os " + sdkInt + " connectGatt", 1);
                        // Transport 2 requests an LE connection
                        gatt = remoteDevice.connectGatt(connection.appContext, false, connection.gattCallback, 2);
                    } else {
                        BluetoothLeClass.log("os  " + sdkInt + " connectGatt", 1);
                        gatt = remoteDevice.connectGatt(connection.appContext, false, connection.gattCallback);
                    }
                    connection.bluetoothGatt = gatt;
                    connection.deviceAddress = deviceAddress;
                    success = true;
                }
            }
        } else {
            BluetoothLeClass.log("BluetoothAdapter not initialized or unspecified address.", 1);
            success = false;
        }

        Logger.log("BLE_Main", "[TEST]Connect S:" + timeOutMs, 4);
        if (!success) {
            return -1;
        }

        // The limit is checked only after each 30 ms sleep, so a timeOutMs of 0 still waits one
        // sleep, and a limit of 5000 gives up after roughly 167 checks. An interrupted sleep is
        // logged and the wait carries on.
        long startTime = System.currentTimeMillis();

        // Wait until services are discovered, the link drops, the timeout passes or the attempt is cancelled
        while (gattConnection.connectionState != 3) {
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            long elapsed = System.currentTimeMillis() - startTime;
            long limit = timeOutMs;
            if (elapsed > limit || gattConnection.connectionState == 0 || this.cancelled) {
                String message = new StringBuilder("terminate connecting for timeout:")
                        .append(System.currentTimeMillis() - startTime > limit)
                        .append(" status==Disconnected:").append(gattConnection.connectionState == 0)
                        .append(" or cancel:").append(this.cancelled).toString();
                Logger.log("BLE_Main", message, 2);
                break;
            }
        }

        Logger.log("BLE_Main", "[TEST]Connect E:" + gattConnection.connectionState, 4);
        // Timeout, drop and cancel all leave the state below 3, so they fall through to -1.
        if (gattConnection.connectionState == 3) {
            return 0;
        }
        return -1;
    }

    /**
     * Waits until at least littleSize bytes are buffered, copies exactly that many into
     * indicateArray at offset, and returns 0. It returns -1 if the link is not connected, the read
     * timeout passes or the sleep is interrupted. Bytes beyond littleSize stay buffered for the
     * next call.
     */
    public final int readIndication(byte[] indicateArray, int offset, int littleSize) {
        long startTime = System.currentTimeMillis();
        while (isConnected()) {
            long elapsed = System.currentTimeMillis() - startTime;
            int readTimeout = this.timeout;
            if (readTimeout != 0 && elapsed > readTimeout) {
                Logger.log("BLE_Main", "Receive event response time out", 1);
                return -1;
            }

            this.lock.acquire();
            if (this.bufferLength >= littleSize) {
                System.arraycopy(this.buffer, 0, indicateArray, offset, littleSize);
                // For example, with 20 bytes buffered and littleSize 8, bufferLength becomes 12
                // and bytes 8 to 19 move down to index 0.
                int remaining = this.bufferLength -= littleSize;
                // Shift the unread bytes to the start of the buffer
                System.arraycopy(this.buffer, littleSize, this.buffer, 0, remaining);
                this.lock.permit.release();
                return 0;
            }
            // The lock is released before sleeping so that IndicateHandler can append while this
            // thread waits.
            this.lock.permit.release();

            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Logger.log("BLE_Main", "ReadBleIndicationData InterruptedException", 0);
                return -1;
            }
        }
        return -1;
    }
}
