/*
 * Forwards a Wi-Fi Direct device list to the remote side as reply 18187 under "deviceList", and
 * sends it even when the list is empty.
 */
package app.remote;

import app.wifidirect.DeviceListCallback;

import java.util.List;

final class DeviceListForwarder implements DeviceListCallback {
	final RemoteController service;

	DeviceListForwarder(RemoteController service) {
		this.service = service;
	}

	@Override
	public final void onDeviceList(List list) {
		RemoteMessage msg = new RemoteMessage(18187);
		msg.putResult("deviceList", new ResultHolder(list));
		
		this.service.sendReply(msg);
	}

}
