/*
 * Checks how CgiSession reads replies, using a thread that accepts one loopback connection and
 * answers each request with the next string the test queued. The thread reads a request's head
 * byte by byte up to the blank line, skips its body by Content-Length, then blocks on replies, so
 * each test queues a reply before the call that needs it. fileClient is the same HttpClient as
 * commandClient, so command and file requests share one connection and one reply order.
 */
package app.cgi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import net.jalvovia.client.HttpClient;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The reply rules of CgiSession, against a peer that answers each request with the next given reply. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CgiSessionTest {
    /**
     * Status line and headers up to the Content-Length value; reply adds the length, the blank
     * line and the body.
     */
    private static final String OK = "HTTP/1.1 200 OK\r\nContent-Type: text/xml\r\nContent-Length: ";
    private final BlockingQueue<String> replies = new LinkedBlockingQueue<>();
    private ServerSocket server;
    private CgiSession session;

    @Before
    public void setUp() throws Exception {
        // Port 0 takes any free port; a backlog of 1 covers the single accept.
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread peer = new Thread(() -> {
            try (Socket socket = server.accept()) {
                InputStream in = socket.getInputStream();
                while (true) {
                    StringBuilder head = new StringBuilder();
                    // b is checked before it is appended, so each pass reads one byte, then
                    // appends it, stopping at the blank line; end of stream ends the thread.
                    for (int b = 0; !head.toString().endsWith("\r\n\r\n"); head.append((char) b)) {
                        if ((b = in.read()) < 0) {
                            return;
                        }
                    }
                    int length = head.indexOf("Content-Length: ");
                    // 16 is the length of "Content-Length: "; skipping the body puts the next read
                    // at the next request's head.
                    in.readNBytes(length < 0 ? 0 : Integer.parseInt(head.substring(length + 16).split("\r")[0]));
                    // take blocks until the test queues a reply, which keeps replies matched to
                    // requests in order.
                    socket.getOutputStream().write(replies.take().getBytes(StandardCharsets.US_ASCII));
                }
            } catch (Exception e) {
                // the client closed the connection
            }
        });
        // A daemon thread, so one still blocked in take or read does not keep the JVM alive.
        peer.setDaemon(true);
        peer.start();
        session = new CgiSession(RuntimeEnvironment.getApplication(), 0);
        session.commandClient = new HttpClient(RuntimeEnvironment.getApplication(), session.socketServer);
        assertEquals(0, session.commandClient.openSocket("127.0.0.1", server.getLocalPort(), null, 10000, 3000, 0));
        session.commandClient.sendBytes(3000);
        session.fileClient = session.commandClient;
    }

    @After
    public void tearDown() throws Exception {
        session.commandClient.closeSocket();
        server.close();
    }

    private void reply(String xml) {
        // xml.length() equals its byte count because every reply here is ASCII.
        replies.add(OK + xml.length() + "\r\n\r\n" + xml);
    }

    @Test
    public void groupsNestedElementsAndTakesTheValuesAfterTheType() {
        reply("<?xml version=\"1.0\"?><r><result>0</result><cf_acceleration>1</cf_acceleration><a>2</a><b>3</b>"
                + "<ap><SSID>x</SSID></ap><ap><SSID>y</SSID></ap></r>");
        // The values after the element named by the type fill value, subValue and extraValue in
        // order, and each repeated ap group becomes one list of its child elements.
        CgiHeaderResult result = session.getConfigValue("cf_acceleration");
        assertEquals("1", result.value);
        assertEquals("2", result.subValue);
        assertEquals("3", result.extraValue);
        assertEquals(2, result.favoriteApList.size());
        // getValue finds SSID in the second group, y.
        assertEquals("y", CgiSession.getValue("SSID", (ArrayList) result.favoriteApList.get(1)));
    }

    @Test
    public void rejectsA501AnUnknownHeaderAndNoHeader() {
        // A 501, a 200 with an unknown header and no body, and a 200 with no headers each give
        // null; only a body with a result element gives a response, here with code -7.
        replies.add("HTTP/1.1 501 Not_Implemented\r\nConnection: keep-alive\r\n\r\n");
        assertNull(session.execute(session.commandClient, "cgi_x", null, null));
        replies.add("HTTP/1.1 200 OK\r\nServer: camera\r\n\r\n");
        assertNull(session.execute(session.commandClient, "cgi_pingpong", null, null));
        replies.add("HTTP/1.1 200 OK\r\n\r\n");
        assertNull(session.execute(session.commandClient, "cgi_pingpong", null, null));
        reply("<r><result>-7</result></r>");
        assertEquals(-7, session.execute(session.commandClient, "cgi_pingpong", null, null).resultCode);
    }

    @Test
    public void readsChunksUpToTheLastOneAndNoFurther() {
        // The body is one 3-byte chunk and the last, zero-length chunk; the last CRLF is left out
        // so that reading any further would block.
        replies.add("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n3\r\nabc\r\n0\r\n");
        assertTrue(session.requestObject("cgi_getObject", "x", 0, 0).hasFile);
        // 16 bytes of room, more than the 3-byte chunk needs.
        DataChunk chunk = new DataChunk(new byte[16], 16);
        assertEquals(0, CgiSession.readChunk(session.fileClient, chunk));
        assertEquals("abc", new String(chunk.data, 0, chunk.length, StandardCharsets.US_ASCII));
        // The last chunk also returns 0, with length 0, which marks the end.
        assertEquals(0, CgiSession.readChunk(session.fileClient, chunk));
        assertEquals(0, chunk.length);
        reply("<r><result>0</result></r>");
        // This request works only if readChunk stopped at the last chunk and left the connection
        // at the next reply.
        assertNotNull(session.execute(session.fileClient, "cgi_pingpong", null, null));
    }
}
