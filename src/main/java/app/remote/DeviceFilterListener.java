/*
 * Filters a BLE scan batch before forwarding it. Entries with one fixed record label are kept only
 * if they have both record text and a name, and both strings are shortened; entries with any other
 * label pass unchanged. Survivors go into a new batch that is sent as reply 18181 under
 * "deviceList".
 */
package app.remote;

import app.ble.ScanDevice;
import app.ble.ScanResultBatch;
import app.ble.ScanResultListener;

final class DeviceFilterListener implements ScanResultListener {
	final RemoteController service;

	DeviceFilterListener(RemoteController service) {
		this.service = service;
	}

	@Override
	public final void onScanResult(ScanResultBatch list) {
		ScanResultBatch clone = new ScanResultBatch();

		boolean passed = true;
		int i = 0;

		// drop entries with this service UUID that lack a description or name, truncate the rest
		for (i = 0; i < list.devices.size(); i++) {
			passed = true;

			if (((ScanDevice) list.devices.get(i)).record.label.equals("00000000-0000-1000-1b7f-430ea194e6cf")) {
				if (((ScanDevice) list.devices.get(i)).record.text != null && ((ScanDevice) list.devices.get(i)).name != null) {
					// Shortening changes the shared device objects, so the incoming batch changes
					// too. An 11-character text is cut to its first 10 characters, while a
					// 10-character text is kept.
					if (((ScanDevice) list.devices.get(i)).record.text.length() >= 11)
						((ScanDevice) list.devices.get(i)).record.text = ((ScanDevice) list.devices.get(i)).record.text.substring(0, 10);		//	keep at most 10 characters
					if (((ScanDevice) list.devices.get(i)).name.length() >= 11)
						((ScanDevice) list.devices.get(i)).name = ((ScanDevice) list.devices.get(i)).name.substring(0, 10);	//	keep at most 10 characters
				} else
					passed = false;
			}
			
			if (passed == true)
				clone.devices.add(list.devices.get(i));
		}

		// If no entry survives, no reply is sent.
		if (clone.devices.size() > 0) {
			RemoteMessage msg = new RemoteMessage(18181);
			msg.putResult("deviceList", new ResultHolder(clone));
			
			this.service.sendReply(msg);
		}
	}

}
