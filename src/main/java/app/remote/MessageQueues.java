/*
 * Holds state shared by the remote handlers. Both queues start null and must be assigned before
 * any listener puts a message into them.
 */
package app.remote;

import java.util.concurrent.BlockingQueue;

public final class MessageQueues {
	public BlockingQueue requestQueue = null;
	public BlockingQueue eventQueue = null;
	public int timeout = 0;
	public int maxRetries = 0;
	public int pendingCount = 0;
	public boolean running;
	
	public MessageQueues() {
		this.pendingCount = 0;
		running = false;
	}
	
}
