// Stand-in for the UPnP control-point library's SSDP packet (g.a.d.f.f_2).
package g.a.d.f;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the UPnP library's SSDP packet (g.a.d.f.f_2): one received datagram and its
 * sender.
 */
public class f_2 {
    public final String text;
    public final InetAddress remoteAddress;
    public final int remotePort;

    public f_2(byte[] data, int length, InetAddress remoteAddress, int remotePort) {
        this.text = new String(data, 0, length, StandardCharsets.US_ASCII);
        this.remoteAddress = remoteAddress;
        this.remotePort = remotePort;
    }

    @Override
    public String toString() {
        return text;
    }
}
