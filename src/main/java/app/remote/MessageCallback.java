/*
 * Callback that receives one RemoteMessage at a time from its caller.
 */
package app.remote;

public interface MessageCallback {
	void onMessage(RemoteMessage message);
}
