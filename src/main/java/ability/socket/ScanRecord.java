package ability.socket;

/**
 * Ability header, 24 bytes: start word (4), packet length (4), major version (1),
 * minor version (1), data session id (2), ctrl byte (1), reserved (11).
 */
public final class ScanRecord {

	/**
	 * Every outgoing header carries this start word; incoming start words are compared against it
	 * as hex text.
	 */
	public static final byte[] defaultStartWord = {(byte) 0xFD, (byte) 0x80, 0x73, 0x4F};
	public static final byte[] emptyReserved = new byte[11];
	//---------------------------------------------------------

	public byte[] startWord;
	/**
	 * After decoding this is the body length, meaning the wire value minus the 24 header bytes.
	 */
	public int packetLength;
	public int majorVersion;
	public int minorVersion;
	public int dataSessionId;
	public int ctrlByte;
	public byte[] reserved;

	//---------------------------------------------------------

	public ScanRecord() {
		reset();
	}

	public final void reset() {
		startWord = null;
		packetLength = 0;
		majorVersion = 0;
		minorVersion = 0;
		dataSessionId = 0;
		ctrlByte = 0;
		reserved = null;
	}
}
