package app.remote;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class RemoteHandler extends Handler {
	final RemoteController service;
	
	RemoteHandler(RemoteController service, Looper looper) {
		super(looper);
		
		this.service = service;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);

		service.log("Remote handleMessage: 0x" + Integer.toHexString(msg.what), 3);

		// dispatch on the message group in the high byte
		switch(msg.what & 0xFF00) {		
		// Only the high byte selects the group, so 0x4312 masks to 0x4300 and goes to the Wi-Fi
		// handler.
		case 0x4000:
	        this.service.handleWifiDirectMessage(msg);
			break;
		case 0x4100:
			this.service.handleBleMainMessage(msg);
			break;
		case 0x4200:
		case 0x4300:
			this.service.handleWifiMessage(msg);
			break;
		case 0x4400:
		case 0x4500:
			this.service.handleBleMessage(msg);
			break;
		
		default:
			service.log("Remote not handle message!! ID:" + msg.what, 0);
			break;
		}

		// Decrements pendingCount once per message that a group handler has finished.
		service.state.pendingCount--;
	}

}
