/*
 * For each CGI result whose code passes isCommandCode, wraps the response in a message with that
 * code and puts it on the request queue, which may block. buildCgiReply runs for every result
 * either way.
 */
package app.remote;

import app.cgi.CgiResponse;
import app.cgi.CgiResultListener;

final class ResponseEnqueuer implements CgiResultListener {
	final RemoteController service;
	
	ResponseEnqueuer(RemoteController service) {
		this.service = service;
	}

	@Override
	public final void onResult(int disp, CgiResponse rsp) {
		// setup and queue response message
		if (this.service.isCommandCode(disp)) {
			RemoteMessage msg = new RemoteMessage(disp);
			msg.putResult("result", new ResultHolder(rsp));
	
			try {
				this.service.state.requestQueue.put(msg);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				e.printStackTrace();
			}
		}
		
		this.service.buildCgiReply(disp, rsp);
	}

}
