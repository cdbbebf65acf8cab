/*
 * Reports a CGI error as message 17439 with no payload, sent through sendMessage; the errno
 * argument is received but not forwarded.
 */
package app.remote;

import app.cgi.CgiEventListener;

final class ErrorForwarder implements CgiEventListener {
	final RemoteController service;
		
	ErrorForwarder(RemoteController service) {
		this.service = service;
	}

	@Override
	public final void onError(int errno) {
		service.log("ErrorCode: 1", 4);

		RemoteMessage msg = new RemoteMessage(17439);
		
		this.service.sendMessage(msg);
	}

}
