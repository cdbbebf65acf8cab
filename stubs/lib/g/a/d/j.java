// Stand-in for the UPnP control-point library's ControlPoint (g.a.d.j); no reachable registry serves the library.
package g.a.d;

import g.a.d.c.b_2;
import g.a.d.c.d_2;
import g.a.d.f.f_2;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the UPnP library's control point (obfuscated name g.a.d.j), which no reachable
 * registry serves. f()/g() add notify / search response listeners; R() sends an SSDP M-SEARCH
 * for all devices from a fresh UDP socket and hands every datagram that comes back to the
 * listeners (NOTIFY to the notify listeners, the rest to the search response listeners) until T().
 */
public class j {
    private final List<b_2> notifyListeners = new CopyOnWriteArrayList<b_2>();
    private final List<d_2> searchListeners = new CopyOnWriteArrayList<d_2>();
    private DatagramSocket socket;
    private Thread receiver;

    public void f(b_2 listener) {
        notifyListeners.add(listener);
    }

    public void g(d_2 listener) {
        searchListeners.add(listener);
    }

    public boolean R() {
        String search = "M-SEARCH * HTTP/1.1\r\nHOST: " + q.address + ":" + q.port
                + "\r\nMAN: \"ssdp:discover\"\r\nMX: 3\r\nST: ssdp:all\r\n\r\n";
        byte[] data = search.getBytes(StandardCharsets.US_ASCII);
        try {
            T();
            final DatagramSocket s = new DatagramSocket();
            s.send(new DatagramPacket(data, data.length, InetAddress.getByName(q.address), q.port));
            socket = s;
            receiver = new Thread(() -> receive(s), "SSDPSearchResponse");
            receiver.start();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean T() {
        if (socket == null) {
            return true;
        }
        socket.close();
        socket = null;
        try {
            receiver.join(1000);
        } catch (InterruptedException e) {
            return false;
        }
        return true;
    }

    private void receive(DatagramSocket s) {
        byte[] buffer = new byte[2048];
        while (!s.isClosed()) {
            DatagramPacket p = new DatagramPacket(buffer, buffer.length);
            try {
                s.receive(p);
            } catch (IOException e) {
                return;
            }
            f_2 packet = new f_2(p.getData(), p.getLength(), p.getAddress(), p.getPort());
            if (packet.text.startsWith("NOTIFY")) {
                for (b_2 l : notifyListeners) l.b(packet);
            } else {
                for (d_2 l : searchListeners) l.c(packet);
            }
        }
    }
}
