/*
 * Puts one of four transports behind int-returning calls chosen by socketType: 0 TCP client, 1 BLE
 * through static BleManager calls, 2 BLE reading through a bleService instance, 3 SPP. init must
 * run before connect, read, write or setOption, because it creates the TCP or SPP object or
 * fetches the BLE manager. init returns -1 for type 2, which leaves bleService null unless the
 * public field is assigned. Failures and unsupported types generally come back as -1, and BLE
 * disconnects surface through listener.
 */
package ability.socket;

import android.content.Context;

import app.Logger;
import app.ble.BleManager;
import app.ble.DisconnectListener;
import app.bluetooth.spp.SppSocket;
import app.network.TcpSocketClient;

final public class SocketController {

	/**
	 * Static, so every init call replaces the context for all controllers.
	 */
	private static Context appContext = null;

	// ------------------------------------------------------------------------------------------

	public int socketType = -1;
	/**
	 * Stored by connect for every type. ControllerCallback reports it through listener when BLE
	 * disconnects.
	 */
	int port = 0;

	TcpSocketClient httpSocket = null;

	// ------------------------------------------------------------------------------------------

	public BleManager bleService = null;

	// ------------------------------------------------------------------------------------------

	SppSocket sppSocket = null;

	// ------------------------------------------------------------------------------------------

	/**
	 * @param socketType 0 internet socket, 1 and 2 BLE, 3 SPP
	 */
	public SocketController(int socketType) {
		// An unrecognised value leaves socketType at -1, so init, connect, read, write, getState
		// and setOption all take their -1 branch.
		if (socketType == 1) {
			this.socketType = 1;
		} else if (socketType == 2) {
			this.socketType = 2;
		} else if (socketType == 0) {
			this.socketType = 0;
		} else if (socketType == 3) {
			this.socketType = 3;
		} else {
			Logger.log("SocketController", "socketType set error", 0);
		}
	}

	// =====================================================================================================
	
	public final int getState() {
		// Despite the name, this ends the connection for types 1, 0 and 3 and returns that call's
		// status. Type 2 and unknown types return -1.
		if (this.socketType == 1) {
			return BleManager.disconnect();
		} else if (this.socketType == 0) {
			return this.httpSocket.close();
		} else if (this.socketType == 3) {
			return this.sppSocket.close();
		} else {
			return -1;
		}
	}

	// =====================================================================================================

	public final int setOption(int timeout) {
		// Type 1 passes the value to BleManager as a scan interval and type 0 to the TCP client.
		// Types 2 and 3 only store it in a field and report 0.
		if (this.socketType == 1) {
			return BleManager.setScanInterval(timeout);
		} else if (this.socketType == 2) {
			this.bleService.timeout = timeout;
			return 0;
		} else if (this.socketType == 0) {
			return this.httpSocket.setTimeout(timeout);
		} else if (this.socketType == 3) {
			this.sppSocket.timeout = timeout;
			return 0;
		} else {
			return -1;
		}
	}

	// =====================================================================================================

	private DisconnectListener bleCallback = new ControllerCallback(this);

	/**
	 * Must be set before a BLE disconnect arrives, since ControllerCallback calls it
	 * unconditionally.
	 */
	public SocketEventListener listener;

	// =====================================================================================================

	public final int init(Context context) {
		// The context is stored before the type check, even when init then fails.
		appContext = context;
		if (this.socketType == 1) {
			this.bleService = BleManager.getInstance(appContext);

			if (this.bleService == null) {
				Logger.log("SocketController", "[ERROR failed to get BLE_Main instance", 0);
				return -1;
			}

			boolean callbackInfo = false;
			// The callback is installed only if the BLE manager has none yet. If another
			// controller registered first, this controller's listener is not called on disconnect.
			callbackInfo = this.bleService.disconnectCallback == null ? false : true;
			if (!callbackInfo) {
				this.bleService.disconnectCallback = this.bleCallback;
			}
		} else if (this.socketType == 0) {
			this.httpSocket = new TcpSocketClient();
		} else if (this.socketType == 3) {
			Logger.log("SocketController", "socketType set SppSocket init", 4);
			sppSocket = new SppSocket();
		} else {
			// Type 2 also lands here, so init returns -1 for it.
			Logger.log("SocketController", "socketType set error", 1);
			return -1;
		}
		return 0;
	}

	// =====================================================================================================

	public final int connect(String ip, int port, int timeout) {
		// ip is the TCP host for type 0, the BLE address for type 1 and the SPP open argument for
		// type 3. Type 2 is not handled and returns -1.
		this.port = port;
		if (this.socketType == 1) {
			return this.bleService.connect(ip, timeout);
		} else if (this.socketType == 0) {
			return this.httpSocket.connect(ip, port, timeout);
		} else if (this.socketType == 3) {
			return sppSocket.open(ip);
		} else {
			return -1;
		}
	}

	// =====================================================================================================

	public final int write(byte[] data, int size) {
		// Type 2 reports success without sending anything.
		if (this.socketType == 1) {
			return BleManager.sendData(data, size);// write
		} else if (this.socketType == 2) {
			return 0;
		} else if (this.socketType == 0) {
			return this.httpSocket.send(data, size);
		} else if (this.socketType == 3) {
			return sppSocket.write(data, size);
		} else {
			return -1;
		}
	}

	// =====================================================================================================

	public final int read(byte[] buffer, int offset, int length) {
		// The offset and length are passed unchanged to the transport. Type 2 reads through the
		// instance's indication read, while type 1 uses BleManager's static receive.
		if (this.socketType == 1) {
			return BleManager.receiveData(buffer, offset, length);// recv
		} else if (this.socketType == 2) {
			return this.bleService.readIndication(buffer, offset, length);// recv
		} else if (this.socketType == 0) {
			return this.httpSocket.receive(buffer, offset, length);// recv
		} else if (this.socketType == 3) {
			Logger.log("SocketController", "SppSocket.RecevData", 4);
			return sppSocket.read(buffer, offset, length);
		} else {
			return -1;
		}
	}

	// =====================================================================================================

	@Override
	public String toString() {
		return "lSocketType:" + socketType + "\r\n" 
				+ "httpSocket:" + httpSocket + "\r\n" 
				+ "BLEService:" + bleService + "\r\n" 
				+ "SppSocket:" + sppSocket + "\r\n";
	}

}
