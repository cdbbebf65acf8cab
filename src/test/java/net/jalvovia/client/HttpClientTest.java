/*
 * A loopback ServerSocket with a single daemon peer thread plays the HTTP server. The peer reads
 * each request byte by byte up to the blank line and reports it through requests. It then writes
 * whatever reply the test has queued in replies. setUp opens a client session to that socket. Each
 * test sends a fixed keep-alive GET through the client's socket manager, then checks how
 * receiveResponse and receiveChunk parse the reply and which codes they return. tearDown closes
 * the client session before the server socket.
 */
package net.jalvovia.client;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import ability.socket.SocketServer;


import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** HTTP over a TCP session of SocketServer, against a plain server socket on this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpClientTest {

    private ServerSocket server;
    /**
     * The test thread puts replies and the peer takes them, so the peer blocks after reading a
     * request until a reply is queued.
     */
    private final BlockingQueue<String> replies = new ArrayBlockingQueue<>(4);
    private final BlockingQueue<String> requests = new ArrayBlockingQueue<>(4);
    private HttpClient client;

    @Before
    public void setUp() throws Exception {
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread peer = new Thread(() -> {
            try (Socket s = server.accept()) {
                InputStream in = s.getInputStream();
                OutputStream out = s.getOutputStream();
                while (true) {
                    ByteArrayOutputStream request = new ByteArrayOutputStream();
                    // Only the header up to CRLF CRLF is read, so this peer handles only requests
                    // without a body.
                    while (!request.toString("US-ASCII").endsWith("\r\n\r\n")) {
                        int b = in.read();
                        // End of stream ends the peer, and the try-with-resources closes its
                        // socket.
                        if (b < 0) {
                            return;
                        }
                        request.write(b);
                    }
                    // The request is reported before a reply is taken, so the test can compare the
                    // exact bytes that arrived.
                    requests.put(request.toString("US-ASCII"));
                    out.write(replies.take().getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                }
            } catch (Exception e) {
                // the client closed the connection
            }
        });
        peer.setDaemon(true);
        peer.start();
        client = new HttpClient(RuntimeEnvironment.getApplication(),
                new SocketServer(RuntimeEnvironment.getApplication()));
        // The client connects to the peer's port with no device address; 0 is the success code
        // asserted here.
        assertEquals(0, client.openSocket("127.0.0.1", server.getLocalPort(), null, 10000, 3000, 0));
    }

    @After
    public void tearDown() throws Exception {
        client.closeSocket();
        server.close();
    }

    /**
     * The reply is queued before the send so the peer can answer as soon as it has read the
     * request. The body buffer is 64 bytes, and the parse code must equal expected.
     */
    private HttpResponse exchange(String reply, int expected) throws Exception {
        replies.put(reply);
        byte[] request = "GET /cgi_test HTTP/1.1\r\nConnection: keep-alive\r\n\r\n".getBytes(StandardCharsets.US_ASCII);
        assertEquals(0, client.socketManager.send(client.connection, request, request.length));
        assertEquals("GET /cgi_test HTTP/1.1\r\nConnection: keep-alive\r\n\r\n", requests.take());
        HttpResponse response = new HttpResponse();
        response.body = new byte[64];
        assertEquals(expected, client.receiveResponse(response));
        return response;
    }

    @Test
    public void readsLengthAndChunkedBodiesAndReports501() throws Exception {
        // text/xml is reported as contentType 1, and Content-Length 5 limits the body to "hello".
        HttpResponse response = exchange("HTTP/1.1 200 OK\r\nConnection: keep-alive\r\nContent-Type: text/xml\r\n"
                + "Content-Length: 5\r\n\r\nhello", 0);
        assertEquals(200, response.statusCode);
        assertEquals(1, response.info.contentType);
        assertEquals("hello", new String(response.body, 0, response.info.contentLength, StandardCharsets.US_ASCII));

        // Hex 1a is 26. receiveChunk returns 26 and also copies the chunk's trailing CRLF, so the
        // first 28 bytes are the letters plus \r\n. The next call reads the 0 chunk and returns 0.
        response = exchange("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n1a\r\nabcdefghijklmnopqrstuvwxyz\r\n0\r\n", 0);
        assertEquals(1, response.info.transferEncoding);
        byte[] chunk = new byte[64];
        assertEquals(26, client.receiveChunk(chunk, chunk.length));
        assertEquals("abcdefghijklmnopqrstuvwxyz\r\n", new String(chunk, 0, 28, StandardCharsets.US_ASCII));
        assertEquals(0, client.receiveChunk(chunk, chunk.length));

        // A 501 status makes receiveResponse return -3 instead of 0.
        exchange("HTTP/1.1 501 Not_Implemented\r\nConnection: keep-alive\r\n\r\n", -3);
        // a reason of several words is skipped whole
        assertEquals(503, exchange("HTTP/1.1 503 Service Unavailable\r\nConnection: keep-alive\r\n\r\n", 0).statusCode);
    }

    @Test
    public void rejectsHeadersItDoesNotKnowAndChunksLargerThanTheBuffer() throws Exception {
        // A Server header alone makes the parse return -1.
        exchange("HTTP/1.1 200 OK\r\nServer: camera\r\n\r\n", -1);
        // The 1a chunk is 26 bytes, larger than the 16-byte buffer, so receiveChunk returns -1.
        exchange("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n1a\r\n", 0);
        assertEquals(-1, client.receiveChunk(new byte[16], 16));
    }
}
