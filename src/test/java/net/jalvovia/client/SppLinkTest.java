/*
 * A Robolectric shadow RFCOMM socket plays the SPP peer. Every byte the app writes lands in
 * fromApp, and the test feeds answers through the shadow's input feeder. Opening and closing block
 * until the peer answers, so they run on their own threads while the test reads the frame the app
 * sent and writes the matching reply. Between them, a request must go out as a 24-byte header
 * followed by its bytes, and a reply framed the same way must parse as an HTTP response.
 */
package net.jalvovia.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import ability.socket.SocketServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** HTTP over a type-3 (SPP) session: the Ability header's open/ACK/close handshake and data framing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SppLinkTest {
    private static final String MAC = "00:11:22:33:44:55";
    /** What the app writes to the RFCOMM socket. */
    private final BlockingQueue<Integer> fromApp = new LinkedBlockingQueue<>();
    private BluetoothSocket socket;

    /**
     * Each byte is awaited for up to 5 s. A timeout returns null, and unboxing null throws, so a
     * missing byte fails the test instead of hanging it.
     */
    private byte[] take(int n) throws InterruptedException {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            Integer v = fromApp.poll(5, TimeUnit.SECONDS);
            b[i] = (byte) (int) v;
        }
        return b;
    }

    /**
     * The 24-byte frame holds four fixed bytes, a little-endian int of 24 plus the body length,
     * two zero bytes, a little-endian short session id and a control byte; the last 11 bytes stay
     * zero. For example, header(10000, 0, 26) has 50 in its length field.
     */
    private static byte[] header(int sid, int ctrl, int bodyLength) {
        return ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN).put(new byte[] {(byte) 0xFD, (byte) 0x80, 0x73, 0x4F})
                .putInt(24 + bodyLength).put((byte) 0).put((byte) 0).putShort((short) sid).put((byte) ctrl).array();
    }

    /** The app reads each piece on a new thread; the pipe refuses a write while none of them runs. */
    private void toApp(byte[] data) throws Exception {
        // The write is retried every 5 ms until the app has a reader running. It gives up and
        // rethrows after 202 failed attempts, about one second.
        for (int i = 0; ; i++) {
            try {
                shadowOf(socket).getInputStreamFeeder().write(data);
                shadowOf(socket).getInputStreamFeeder().flush();
                return;
            } catch (IOException e) {
                if (i > 200) throw e;
                Thread.sleep(5);
            }
        }
    }

    @Test
    public void opensSendsReceivesAndClosesASession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // Each byte is masked to 0 to 255 before it is queued. Bulk writes are split into single
        // bytes so every path reaches the queue.
        shadowOf(socket).setOutputStream(new PipedOutputStream() {
            @Override
            public void write(int b) {
                fromApp.add(b & 0xff);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                for (int i = 0; i < len; i++) write(b[off + i]);
            }
        });
        HttpClient client = new HttpClient(app, new SocketServer(app));
        // -2 marks a call that has not returned, since 0 means success.
        int[] opened = {-2};
        // The session uses no host or port, only the MAC, with session id 10000.
        Thread open = new Thread(() -> opened[0] = client.openSocket(null, 0, MAC, 10000, 3000, 3));
        open.start();

        // The open frame has control byte 0x80 and the acknowledgement 0x40, both with no body.
        assertArrayEquals(header(10000, 0x80, 0), take(24));
        toApp(header(10000, 0x40, 0));
        open.join(5000);
        assertEquals(0, opened[0]);

        byte[] request = "GET /cgi_test HTTP/1.1\r\n\r\n".getBytes(StandardCharsets.US_ASCII);
        assertEquals(0, client.socketManager.send(client.connection, request, request.length));
        // Data frames have control byte 0, and the header's length covers the request that follows
        // it.
        assertArrayEquals(header(10000, 0, request.length), take(24));
        assertArrayEquals(request, take(request.length));

        byte[] reply = "HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok".getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        packet.write(header(10000, 0, reply.length));
        packet.write(reply);
        // The header and the HTTP reply are fed as one piece.
        toApp(packet.toByteArray());
        HttpResponse response = new HttpResponse();
        response.body = new byte[16];
        assertEquals(0, client.receiveResponse(response));
        assertEquals("ok", new String(response.body, 0, 2, StandardCharsets.US_ASCII));

        int[] closed = {-2};
        Thread close = new Thread(() -> closed[0] = client.closeSocket());
        close.start();
        // Closing is the same handshake with control byte 0x20 in both directions.
        assertArrayEquals(header(10000, 0x20, 0), take(24));
        toApp(header(10000, 0x20, 0));
        close.join(5000);
        assertEquals(0, closed[0]);
    }
}
