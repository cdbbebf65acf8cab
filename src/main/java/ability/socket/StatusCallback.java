/*
 * Application callback that CallbackBridge invokes with server status results.
 */
package ability.socket;

public interface StatusCallback {

	void onStatus(int result);

}
