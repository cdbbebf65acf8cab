/*
 * Receives interrupt messages on the looper it was given and logs each message code in hex, so
 * what 16641 logs as 0x4101. It then hands the message to queryStatus.
 */
package app.remote;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class InterruptHandler extends Handler {
	final RemoteController service;
	
	InterruptHandler(RemoteController service, Looper looper) {
		super(looper);
		
		this.service = service;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		service.log("Remote Interrupt handleMessage: 0x" + Integer.toHexString(msg.what), 3);
		
		this.service.queryStatus(msg);
	}

}
