/*
 * Wraps a java.net.Socket as a TCP client with integer results: 0 for success, -1 for errors and
 * -2 when the peer has closed the stream. connect records host and port once the link is up. send
 * reuses them, together with the timeout field, to reconnect when flushReceive finds the peer
 * gone. send drains leftover incoming bytes before writing, so a later receive sees only the
 * reply. receive reads exactly the requested length, bounded by the read timeout set through
 * setTimeout.
 */
package app.network;

import android.os.SystemClock;

import app.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public final class TcpSocketClient {
    /**
     * Object of Socket
     */
    public Socket socket = null;
    /**
     * Object of DataOutputStream
     */
    private DataOutputStream outStream = null;
    /**
     * Object of DataInputStream
     */
    private DataInputStream inStream = null;
    /**
     * Object of timeout
     */
    public int timeout = 0;
    /**
     * Object of Host
     */
    private String host = null;
    /**
     * Object of Port
     */
    private int port = 0;

    /**
     * Discards pending received data in blocks of 10 bytes.
     * Returns 0 when nothing is left, -1 on error or a partial block, -2 when the peer closed the stream.
     */
    private int flushReceive() {
        // Tracks whether the caller's read timeout has been saved, so it can be restored after
        // draining.
        boolean isLoopEnd = false;
        boolean isTimeoutSaved = false;
        int flushResult = 0;
        int originTimeout = 0;

        while (!isLoopEnd) {
            try {
                // The timeout is saved only on the first pass, since later passes would read back
                // the 1 ms value set below.
                if (!isTimeoutSaved) {
                    originTimeout = socket.getSoTimeout();
                    isTimeoutSaved = true;
                }
                // A 1 ms read timeout makes the read return at once when nothing is queued; the
                // resulting SocketTimeoutException ends the loop with result 0.
                socket.setSoTimeout(1);
                inStream = new DataInputStream(socket.getInputStream());

                byte[] flushData = new byte[10];

                // For example, reading 10 bytes means a full block, so the loop drains again;
                // reading 4 bytes ends with -1; a count of -1 means end of stream and gives -2.
                int readNum = inStream.read(flushData);

                if (readNum == -1) {
                    flushResult = -2;
                    isLoopEnd = true;
                } else if (readNum > 0) {
                    Logger.log("TcpSocket", "FlushReceiveData:" + Logger.bytesToString(flushData), 3);
                    if (readNum != 10) {
                        flushResult = -1;
                        isLoopEnd = true;
                    }
                } else {
                    isLoopEnd = true;
                }
            } catch (SocketTimeoutException e) {
                isLoopEnd = true;
            } catch (SocketException e) {
                e.printStackTrace();
                return -1;
            } catch (EOFException e) {
                e.printStackTrace();
                flushResult = -2;
                isLoopEnd = true;
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            }
        }
        try {
            // Puts back the caller's read timeout on each path that leaves the loop normally.
            socket.setSoTimeout(originTimeout);
        } catch (SocketException e2) {
            e2.printStackTrace();
        }

        return flushResult;
    }

    /**
     * Returns 0 whenever a socket exists, closing it only if connected, and -1 when there is none
     * or close throws.
     */
    public final int close() {
        if (socket != null) {
            if (socket.isConnected()) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return -1;
                }
            }

            return 0;
        } else {
            Logger.log("TcpSocket", "TCP_Socket is null", 1);
            return -1;
        }
    }


    /**
     * The value is stored even without a socket, so a later reconnect in send still applies it; -1
     * is returned when no socket exists or setting it fails.
     */
    public final int setTimeout(int timeout) {
        this.timeout = timeout;

        if (socket != null) {
            try {
                socket.setSoTimeout(timeout);
            } catch (SocketException e) {
                e.printStackTrace();
                return -1;
            }
            return 0;
        }
        return -1;
    }

    public TcpSocketClient() {
        socket = null;
        outStream = null;
        inStream = null;
    }

    /**
     * @param host    Host Address
     * @param port    Port Address
     * @param timeout Timeout of TCP Socket Client
     */
    public final int connect(String host, int port, int timeout) {
        try {
            socket = new Socket();
            socket.setSoTimeout(timeout);
            InetSocketAddress _InetSocket = new InetSocketAddress(host, port);

            // The same timeout bounds the connect attempt; after connecting, the read timeout is
            // reset to 0, meaning reads block without limit until setTimeout is called.
            socket.connect(_InetSocket, timeout);
            socket.setSoTimeout(0);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            Logger.log("TcpSocket", "CreateTcpSocket UnknownHostException", 0);
            return -1;
        } catch (IOException e) {
            e.printStackTrace();
            Logger.log("TcpSocket", "CreateTcpSocket IOException", 0);
            try {
                socket.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            return -1;
        }

        // Waits 100 ms and then checks the connection; host and port are stored only on success,
        // so send reconnects to the last endpoint that worked.
        SystemClock.sleep(100);
        if (socket.isConnected()) {
            Logger.log("TcpSocket", "TCP socket ok IP:" + host + " Port:" + port, 2);
            try {
                Logger.log("TcpSocket", "TCP socket keep alive:" + socket.getKeepAlive(), 4);
            } catch (SocketException e) {
                e.printStackTrace();
            }
            this.host = host;
            this.port = port;
            return 0;
        } else {
            return -1;
        }
    }


    public final int send(byte[] data, int length) {
        int ret;
        // Drains first: 0 goes straight on to the write, -2 (peer closed) triggers a reconnect,
        // and any other result aborts with -1 without sending.
        ret = flushReceive();

        if (ret != 0) {
            if (ret != -2) {
                return -1;
            }

            Logger.log("TcpSocket", "Socket open retry", 3);

            ret = close();
            if (ret != 0) {
                Logger.log("TcpSocket", "Socket retry close fail", 3);
                return -1;
            }

            ret = connect(host, port, timeout);
            if (ret != 0) {
                Logger.log("TcpSocket", "Socket retry open fail", 3);
                return -1;
            }

            // connect leaves the read timeout at 0, so the stored timeout is applied again.
            setTimeout(timeout);
        }

        try {
            outStream = new DataOutputStream(socket.getOutputStream());
            if (outStream != null) {
                // Writes the first length bytes of data and flushes so they leave immediately.
                outStream.write(data, 0, length);
                outStream.flush();
                return 0;
            } else {
                return -1;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public final int receive(byte[] data, int off, int len) {
        try {
            inStream = new DataInputStream(socket.getInputStream());
            if (inStream != null) {
                // Blocks until len bytes are read; a stream that ends early gives -2, and a read
                // timeout or other I/O error gives -1.
                inStream.readFully(data, off, len);
                return 0;

            } else {
                return -1;
            }
        } catch (EOFException e) {
            return -2;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }
}
