/*
 * Callback receiving one integer event code from socket components.
 */
package ability.socket;

public interface SocketEventListener {

	void onEvent(int result);

}
