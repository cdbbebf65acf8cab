package ability.socket;

import app.ble.DisconnectCallback;

/**
 * Turns a BLE disconnect into a listener event that carries the port last passed to connect().
 */
final class ControllerCallback implements DisconnectCallback {

	final SocketController controller;

	ControllerCallback(SocketController controller) {
		this.controller = controller;
	}

	// ===============================================================

	@Override
	public void onDisconnected() {
		controller.listener.onEvent(controller.port);
	}

}
