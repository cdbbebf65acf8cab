/*
 * Drives RemoteController's radio requests under Robolectric through the request and await helpers
 * of RemoteTestBase: Wi-Fi Direct setup, connecting to a peer, peer discovery and teardown, an
 * SSDP search answered over loopback, and joining an access point. The P2pPeers shadow makes
 * discovery succeed and then announce a peer change, and it answers every peer query with one
 * device named CAM0001. Each test sends its requests in the order the controller needs them and
 * checks the result field of each reply, where these tests expect 0.
 */
package app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import app.network.WifiController;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiP2pManager;

/** Wi-Fi Direct, UPnP search and joining an AP through RemoteController (ids 0x40xx). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = RemoteRadioTest.P2pPeers.class)
public class RemoteRadioTest extends RemoteTestBase {

    /** The P2P framework's peer discovery, which Robolectric's shadow leaves out: one camera nearby. */
    @Implements(WifiP2pManager.class)
    public static class P2pPeers extends ShadowWifiP2pManager {
        /**
         * Both callbacks are posted to the main looper rather than run at once, so they fire only
         * when await idles that looper. onSuccess comes before the peers-changed broadcast, so the
         * controller hears that discovery started before it is told to ask for peers.
         */
        @Implementation
        protected void discoverPeers(WifiP2pManager.Channel c, WifiP2pManager.ActionListener l) {
            new Handler(Looper.getMainLooper()).post(() -> {
                l.onSuccess();
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
            });
        }

        /**
         * A fresh one-device list is built on each call. The test reads this device's name back
         * from the 18187 message after the 16390 request.
         */
        @Implementation
        protected void requestPeers(WifiP2pManager.Channel c, WifiP2pManager.PeerListListener l) {
            WifiP2pDevice camera = new WifiP2pDevice();
            camera.deviceName = "CAM0001";
            camera.deviceAddress = "02:11:22:33:44:55";
            ArrayList<WifiP2pDevice> peers = new ArrayList<>();
            peers.add(camera);
            new Handler(Looper.getMainLooper()).post(() -> l.onPeersAvailable(new WifiP2pDeviceList(peers)));
        }
    }

    @Test
    public void wifiDirectInitConnectPeersAndDeinit() throws Exception {
        // Sticky broadcasts stay pending, so a receiver that the controller registers while
        // handling 16388 still gets the enabled state and this device. The reply's MacAddress must
        // equal the address set here.
        WifiP2pDevice self = new WifiP2pDevice();
        self.deviceAddress = "02:00:00:00:00:01";
        app.sendStickyBroadcast(new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_ENABLED));
        app.sendStickyBroadcast(new Intent(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE, self));

        RemoteMessage init = request(16388);
        assertEquals(0, init.getInt("result"));
        assertEquals("02:00:00:00:00:01", init.getString("MacAddress"));
        assertTrue(rc.isWifiDirectInitialized());

        // The address is the one the P2pPeers shadow gives its camera.
        RemoteMessage connect = new RemoteMessage(16389);
        connect.putString("MacAddress", "02:11:22:33:44:55");
        assertEquals(0, request(connect).getInt("result"));

        // The device list is not in the 16390 reply. It arrives later as an 18187 message, once
        // the posted broadcast and the requestPeers callback have run on the looper that await
        // idles.
        assertEquals(0, request(16390).getInt("result"));
        List<?> peers = (List<?>) await(18187).getResult("deviceList").getValue();
        assertEquals("CAM0001", ((WifiP2pDevice) peers.get(0)).deviceName);
        assertEquals(0, request(16391).getInt("result"));

        // The reply's result is not checked here. The only requirement is that the controller no
        // longer reports Wi-Fi Direct as initialized.
        request(16392);
        assertTrue(!rc.isWifiDirectInitialized());
    }

    @Test
    public void upnpSearchReachesAResponderAndItsAnswerTheListener() throws Exception {
        // Port 0 lets the OS pick a free port. The properties are set before any request, so the
        // search that follows 16385 is sent to this socket.
        DatagramSocket responder = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        System.setProperty("ssdp.address", "127.0.0.1");
        System.setProperty("ssdp.port", String.valueOf(responder.getLocalPort()));
        // The one-element array lets the responder thread hand the received text back to the test
        // thread, and peer.join below orders that write before the read.
        String[] search = new String[1];
        // The thread receives one datagram and replies to the sender's own address with a 200 OK,
        // so the answer goes back to the socket that sent the search.
        Thread peer = new Thread(() -> {
            try {
                DatagramPacket p = new DatagramPacket(new byte[1024], 1024);
                responder.receive(p);
                search[0] = new String(p.getData(), 0, p.getLength(), StandardCharsets.US_ASCII);
                byte[] answer = "HTTP/1.1 200 OK\r\nST: upnp:rootdevice\r\nLOCATION: http://127.0.0.1/d.xml\r\n\r\n"
                        .getBytes(StandardCharsets.US_ASCII);
                responder.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
            } catch (Exception e) {
                // the test fails on the missing search
            }
        });
        peer.start();
        try {
            assertEquals(0, request(16384).getInt("result"));
            assertEquals(0, request(16385).getInt("result"));
            // If no search arrives within 5 s, search[0] stays null and the next assertion fails.
            peer.join(5000);
            assertTrue(search[0], search[0].startsWith("M-SEARCH * HTTP/1.1\r\n") && search[0].contains("MAN: \"ssdp:discover\""));
            // The control point's handling of the answer shows only under its log tag. This loop
            // checks every 10 ms until the first entry appears or 5 s pass.
            long end = System.currentTimeMillis() + 5000;
            while (ShadowLog.getLogsForTag("CustomControlPoint").isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            assertEquals("deviceSearchResponseReceived", ShadowLog.getLogsForTag("CustomControlPoint").get(0).msg);
            assertEquals(0, request(16386).getInt("result"));
        } finally {
            // System properties are JVM-wide, so they are cleared even when an assertion fails;
            // otherwise later searches would still be aimed at this closed socket.
            System.clearProperty("ssdp.address");
            System.clearProperty("ssdp.port");
            responder.close();
        }
    }

    @Test
    public void joinsAnAccessPointThroughWifiController() throws Exception {
        RemoteMessage join = new RemoteMessage(16387);
        join.putResult("NetworkControler", new ResultHolder(new WifiController(app)));
        join.putString("ssid", "CAM0001");
        join.putString("password", "12345678");
        assertEquals(0, request(join).getInt("result"));
        // Robolectric's WifiManager keeps the networks that are added, so the join shows up as the
        // first configured network, with SSID and key wrapped in double quotes.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        assertEquals("\"CAM0001\"", wifi.getConfiguredNetworks().get(0).SSID);
        assertEquals("\"12345678\"", wifi.getConfiguredNetworks().get(0).preSharedKey);
    }
}
