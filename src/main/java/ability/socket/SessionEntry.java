/*
 * Per-session record: info, transport controller, receive buffer window (offset, length) and
 * stored result.
 */
package ability.socket;

public final class SessionEntry {

	public SessionInfo info = null;
	public SocketController socketController = null;
	public byte[] buffer = null;
	public int bufferOffset = 0;
	public int bufferLength = 0;
	public int result = 0;

}
