/*
 * Callback that receives the current list of peers.
 */
package app.wifidirect;

import java.util.List;

public interface PeerListCallback {
    void onPeers(List peers);
}
