/*
 * Turns a BLE disconnect notice into a SocketEventListener event carrying the controller's port,
 * which connect() last recorded.
 */
package ability.socket;

import app.ble.DisconnectListener;

final class ControllerCallback implements DisconnectListener {

	final SocketController controller;

	ControllerCallback(SocketController controller) {
		this.controller = controller;
	}

	// ===============================================================

	@Override
	public void onDisconnect() {
		controller.listener.onEvent(controller.port);
	}

}
