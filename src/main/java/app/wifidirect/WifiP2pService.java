/*
 * Drives Wi-Fi Direct through the system WifiP2pManager and turns its asynchronous requests into
 * blocking calls. startPeerDiscover and connect clear actionDone and send a request with a new
 * listener. They then sleep in 50 ms steps until that listener sets actionDone and a result flag,
 * and return 0 or -1 from that flag. The listeners and the receiver write these fields from
 * callbacks, which is why the flags are volatile. The channel field must be set before either
 * call.
 */
package app.wifidirect;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.HandlerThread;

import app.Logger;

public final class WifiP2pService {

    /**
     * Holds the four P2P broadcast actions that WifiDirectReceiver handles.
     */
    public final IntentFilter filter = new IntentFilter();
    public Context context = null;
    public WifiP2pManager.Channel channel;
    protected PeerListListenerImpl peerListListener;
    protected DeviceDetailListener connectionInfoListener;
    public WifiP2pManager manager;
    public DeviceListCallback deviceListCallback = null;
    public MacAddressCallback macCallback = null;
    public String macAddress = null;

    public WifiDirectReceiver receiver;
    public int groupOwnerIntent = -1;
    private HandlerThread thread = null;
    private boolean enabled = false;
    private PeerListCallback peerCallback = null;
    volatile boolean discoverSucceeded = false;
    volatile boolean connectSucceeded = false;
    WifiP2pInfo groupInfo = null;

    public volatile boolean actionDone = false;

    public WifiP2pService(Context context) {
        this.context = context;
        this.peerCallback = new PeerForwarder(this);
        this.macCallback = new MacForwarder(this);

        this.manager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);

        this.filter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        this.filter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        this.filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        this.filter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);

        this.peerListListener = new PeerListListenerImpl(peerCallback);
        this.connectionInfoListener = new DeviceDetailListener();
    }

    public final int startPeerDiscover() {
        // Discovery returns -1 without sending a request until the receiver reports P2P as
        // enabled; connect has no such check.
        if (this.enabled != true)
            return -1;

        Logger.log("WiFiDirectService", "StartPeerDiscover", 3);

        this.actionDone = false;
        this.manager.discoverPeers(this.channel, new DiscoverListener(this));
        // The wait has no time limit, and an interrupt does not end it; only a listener setting
        // actionDone does. This method therefore must not run on the thread that delivers those
        // callbacks.
        while(!this.actionDone) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (this.discoverSucceeded) {
            return 0;
        } else {
            return -1;
        }

    }

    public final int connect(String address) {
        Logger.log("WiFiDirectService", "connect to device:" + address, 3);

        WifiP2pConfig config = new WifiP2pConfig();
        config.groupOwnerIntent = this.groupOwnerIntent;
        config.deviceAddress = address;
        // Uses WPS push-button setup for the connection.
        config.wps.setup = WpsInfo.PBC;

        this.actionDone = false;
        this.manager.connect(this.channel, config, new ConnectListener(this));
        while(!this.actionDone) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (this.connectSucceeded) {
            return 0;
        } else {
            return -1;
        }
    }

    protected final void setWifiP2pEnabled(boolean enabled) {
        Logger.log("WiFiDirectService", "[DEBUG] setIsWifiP2pEnabled:" + enabled, 4);
        this.enabled = enabled;
    }

    protected final void resetState() {
        // Clears the shared peer list in place, so callback receivers holding it see it empty. The
        // enabled and actionDone fields are left unchanged.
        if (this.peerListListener != null)
            (this.peerListListener).peers.clear();

        this.connectSucceeded = false;
        this.groupInfo = null;
    }
}
