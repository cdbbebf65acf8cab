/*
 * Opens an RFCOMM connection to the Serial Port Profile service of a Bluetooth device and moves
 * bytes over it with timeouts. open must succeed first, since it creates the data streams that
 * read and write use. Each read or write starts a new thread running SppReadTask or SppWriteTask.
 * It then checks, every 20 ms, the volatile reading/writing and readFailed/writeFailed flags those
 * tasks update, until the task ends or timeout milliseconds pass. The methods report 0 for success
 * and -1 for failure.
 */
package app.bluetooth.spp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import app.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.UUID;

public final class SppSocket {
    /**
     * Universal Uuid for Spp
     */
    private static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Object of BluetoothAdapter
     */
    private BluetoothAdapter adapter = null;
    /**
     * Object of BluetoothSocket
     */
    public BluetoothSocket socket = null;
    /**
     * Object of DataOutputStream
     */
    DataOutputStream outStream = null;
    /**
     * Object of DataInputStream
     */
    DataInputStream inStream = null;
    /**
     * Object of timeout
     */
    public int timeout = 0;
    /**
     * Bool if BTSocket for write is running
     */
    volatile boolean writing = false;
    /**
     * Bool if BTSocket for read is running
     */
    volatile boolean reading = false;
    /**
     * Bool if BTSocket for write is fail
     */
    volatile boolean writeFailed = false;
    /**
     * Bool if BTSocket for read is fail
     */
    volatile boolean readFailed = false;

    /**
     * Spp class to use bluetooth feature
     */
    public SppSocket() {
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Logs at level 0 under the SppSocket tag; the task classes use it to report I/O errors.
     */
    static void log(String message) {
        Logger.log("SppSocket", message, 0);
    }

    /**
     * Returns 0 whenever a socket exists, closing it only if connected, and -1 when open never
     * created one or close throws.
     */
    public final int close() {
        Logger.log("SppSocket", "Close S", 3);
        if (socket != null) {
            if (socket.isConnected()) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return -1;
                }
            }
            Logger.log("SppSocket", "Close E", 3);
            return 0;
        }
        Logger.log("SppSocket", "btSocket is null", 1);
        return -1;
    }

    public final int write(byte[] data, int length) {
        int printfCount = 0;
        Thread writeThread = new Thread(new SppWriteTask(this, data, length));
        // Both flags are set before the thread starts, so the loop below cannot see a finished
        // state left over from an earlier call.
        writeFailed = false;
        writing = true;
        writeThread.start();

        // Polls in 20 ms steps: a timeout of 1000 gives countTime 50, so the call waits about one
        // second before giving up.
        int countTime = timeout / 20;
        Logger.log("SppSocket", "w_TimeOut: " + timeout, 4);
        Logger.log("SppSocket", "w_bIsWriteRunning: " + writing, 4);
        // With timeout 0, countTime is 1 and is never decremented below, so the loop only ends
        // once the task clears writing.
        if (timeout == 0)
            countTime = 1;
        while (countTime > 0) {
            if (!writing) break;
            if (timeout == 0) {
                // Logs once per 100 polls, about every two seconds of waiting.
                if (printfCount % 100 == 0)
                    Logger.log("SppSocket", "wait write data forever, w_printfCount: " + printfCount, 4);
                printfCount++;
            } else
                countTime--;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Logger.log("SppSocket", "getPackageInfo OutStream InterruptedException", 0);
            }
        }
        if (writeFailed) {
            writeThread.interrupt();
            return -1;
        }
        // The task is still blocked after the timeout, so the thread is interrupted and the call
        // reports failure.
        if (writing) {
            writeThread.interrupt();
            return -1;
        }
        return 0;
    }

    /**
     * Uses the same polling scheme as write; because the task uses readFully, 0 is returned only
     * once all length bytes have arrived at data[offset].
     */
    public final int read(byte[] data, int offset, int length) {
        int printfCount = 0;
        Thread readThread = new Thread(new SppReadTask(this, data, offset, length));
        readFailed = false;
        reading = true;
        readThread.start();

        int countTime = timeout / 20;
        Logger.log("SppSocket", "r_TimeOut: " + timeout, 4);
        Logger.log("SppSocket", "r_bIsReadRunning: " + reading, 4);
        if (timeout == 0)
            countTime = 1;
        while (countTime > 0) {
            if (!reading) break;
            if (timeout == 0) {
                if (printfCount % 100 == 0)
                    Logger.log("SppSocket", "wait read data forever, r_printfCount: " + printfCount, 4);
                printfCount++;
            } else
                countTime--;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Logger.log("SppSocket", "getPackageInfo InStream InterruptedException", 0);
            }
        }
        if (readFailed) {
            readThread.interrupt();
            return -1;
        }
        // The timeout was reached before length bytes arrived, so the task thread is interrupted
        // and the call fails.
        if (reading) {
            readThread.interrupt();
            return -1;
        }
        return 0;
    }


    public final int open(String address) {
        Logger.log("SppSocket", "Open S, Address: " + address, 3);
        // The address is kept in a static field, so it is shared by every instance.
        SppSocket.address = address;
        BluetoothDevice device = adapter.getRemoteDevice(address);
        try {
            socket = device.createRfcommSocketToServiceRecord(sppUuid);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        Logger.log("SppSocket", "go check 1", 4);

        // Discovery is cancelled before connecting because an ongoing device scan slows down a
        // Bluetooth connection.
        adapter.cancelDiscovery();
        try {
            socket.connect();
        } catch (IOException e) {
            // A failed connect closes the socket before returning -1; if that close also fails, -1
            // is still returned.
            try {
                socket.close();
            } catch (IOException e1) {
                e1.printStackTrace();
                return -1;
            }
            e.printStackTrace();
            return -1;
        }
        Logger.log("SppSocket", "go check 2", 4);

        try {
            // Stream setup failures return -1 with the socket left connected; read and write need
            // both streams.
            inStream = new DataInputStream(socket.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
            Logger.log("SppSocket", "getInputStream IOException", 0);
            return -1;
        }
        Logger.log("SppSocket", "go check 3", 4);

        try {
            outStream = new DataOutputStream(socket.getOutputStream());
        } catch (IOException e) {
            e.printStackTrace();
            Logger.log("SppSocket", "getOutputStream IOException", 0);
            return -1;
        }
        Logger.log("SppSocket", "Open E", 3);
        return 0;
    }

    /**
     * Object of Bluetooth Address
     */
    private static String address;
}
