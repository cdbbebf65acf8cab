// Stand-in for the UPnP control-point library's setup class (g.a.d.q); no reachable registry serves the library.
package g.a.d;

/**
 * Stand-in for the UPnP control-point library's setup class (obfuscated name g.a.d.q), which no
 * reachable registry serves. c() sets where the SSDP search goes: the multicast group
 * 239.255.255.250:1900 unless the system properties ssdp.address / ssdp.port say otherwise.
 */
public final class q {
    static String address = "239.255.255.250";
    static int port = 1900;

    public static void c() {
        address = System.getProperty("ssdp.address", "239.255.255.250");
        port = Integer.getInteger("ssdp.port", 1900);
    }
}
