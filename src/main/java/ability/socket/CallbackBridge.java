/*
 * Relays each SocketServer listener event's integer result straight to that server's
 * StatusCallback.
 */
package ability.socket;

final class CallbackBridge implements SocketEventListener {

	final SocketServer owner;

	CallbackBridge(SocketServer owner) {
		this.owner = owner;
	}

	// ===============================================================

	@Override
	public void onEvent(int result) {
		owner.statusCallback.onStatus(result);
	}

}
