package ability.socket;

/**
 * Describes one session. SocketServer finds sessions by sessionId and connectType together. The
 * receive loop sets abilityConnected on the stored instance.
 */
public final class SessionInfo {

	/**
	 * session ID
	 */
	public int sessionId = -1;
	/**
	 * connection type, see SocketController
	 */
	public int connectType = -1;
	/**
	 * Ability IP
	 */
	public String ip = null;
	/**
	 * port
	 */
	public int port = -1;
	/**
	 * MAC Address
	 */
	public String mac = null;
	/**
	 * whether Ability is connected with Host
	 */
	public boolean abilityConnected = false;
	/**
	 * 0 success
	 */
	public int result = -1;

	//---------------------------------------------------------

	@Override
	public String toString() {
		return "sessionID:" + sessionId + "\r\n" 
				+ "connectType:" + connectType + "\r\n" 
				+ "IP:" + ip + "\r\n" 
				+ "port:" + port + "\r\n" 
				+ "MAC:" + mac + "\r\n" 
				+ "bIsAbilityConnect:" + abilityConnected + "\r\n" 
				+ "result:" + result + "\r\n";
	}

}
