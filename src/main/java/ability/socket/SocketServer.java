/*
 * Multiplexes registered sessions over SocketControllers and frames the SPP link with a 24-byte
 * little-endian header. Sessions are added, found and removed by sessionId plus connectType under
 * stateLock. For connect types 0 to 2, send and receive pass bytes straight through. For type 3,
 * send writes a header and then the payload under writeLock, and receive waits on the session
 * buffer that ReceiveLoop fills, under readLock. handshake sends a header-only frame and waits for
 * ReceiveLoop to flip abilityConnected. receiveTask reads through the public socketController into
 * receiveBuffer, so both must be set before it runs.
 */
package ability.socket;

import android.content.Context;

import app.Logger;
import app.ble.BleManager;
import app.support.SemaphoreLock;

import java.util.ArrayList;

final public class SocketServer {

	/**
	 * Static, so each new server overwrites the context seen by every instance.
	 */
	public static Context appContext = null;

	// =====================================================================================================

	private final int headerLength = 24;			// HEADER_LENGTH

	private final int bufferSize = (1024 * 64);		// 64K BufferSize

	// ---------------------------------------------------------------------

	final SemaphoreLock writeLock = new SemaphoreLock();
	/**
	 * Guards each session's bufferOffset and bufferLength between ReceiveLoop's appends and
	 * receive's reads.
	 */
	final SemaphoreLock readLock = new SemaphoreLock();
	/**
	 * Guards the sessions list and the per-session result values.
	 */
	final SemaphoreLock stateLock = new SemaphoreLock();

	// ---------------------------------------------------------------------

	public StatusCallback statusCallback = null;

	// ---------------------------------------------------------

	public byte[] receiveBuffer = null;
	/**
	 * Reassigned with a fresh 24-byte array on every SPP send.
	 */
	private byte[] headerBuffer = null;

	// ---------------------------------------------------------------------

	public SocketController socketController = null;

	// ---------------------------------------------------------------------

	boolean closed = false;

	private int sessionCursor = -1;

	/**
	 * Lookups, additions and removals here take stateLock, but ReceiveLoop iterates it under
	 * writeLock and getSocketByAddress under no lock.
	 */
	public ArrayList<SessionEntry> sessions = new ArrayList<SessionEntry>();

	// ---------------------------------------------------------

	public Runnable receiveTask = new ReceiveLoop(this);

	public Thread receiveThread = null;

	// ---------------------------------------------------------

	public SocketEventListener listener = new CallbackBridge(this);

	// ===============================================================
	
	// ------------------------------------------------------------------------------------------
	// Methods :

	public SocketServer(Context context) {
		// Overwrites the static context shared with all other instances.
		appContext = context;
	}
	
	/**
	 * Copies dstLen bytes starting at srcInx into the start of dst and returns the advanced source
	 * index. For example, srcInx 4 and dstLen 4 copies bytes 4..7 and returns 8.
	 */
	private static int copyFrom(byte[] src, byte[] dst, int srcInx, int dstLen) {
		System.arraycopy(src, srcInx, dst, 0, dstLen);
		srcInx = srcInx + dstLen;
		return srcInx;
	}

	/**
	 * Copies the first srcLen bytes of src into dst at dstInx and returns dstInx + srcLen. With
	 * intToBytes' little-endian output, copying 1 or 2 bytes keeps only the low-order bytes.
	 */
	private static int copyTo(byte[] src, byte[] dst, int dstInx, int srcLen) {
		System.arraycopy(src, 0, dst, dstInx, srcLen);
		return (dstInx = dstInx + srcLen);
	}

	// ------------------------------------------------------------------------------------------

	private static void fillHeader(ScanRecord header, SessionInfo info, int len, int ctrlByte) {
		// The shared defaultStartWord and emptyReserved arrays are referenced, not copied, so
		// encodeHeader reads them directly.
		header.startWord = ScanRecord.defaultStartWord;
		// The wire length counts the header itself. For example, a 100-byte payload gives 124, a
		// header-only handshake gives 24, and decodeHeader subtracts 24 again.
		header.packetLength = len + 24;
		header.majorVersion = 0;
		header.minorVersion = 0;
		header.dataSessionId = info.sessionId;
		header.ctrlByte = ctrlByte;
		header.reserved = ScanRecord.emptyReserved;
	}

	/**
	 * Parses the first 24 bytes of data into sr, little-endian, using the layout encodeHeader
	 * writes. data must hold at least 24 bytes.
	 */
	static void decodeHeader(byte[] data, ScanRecord sr) {

		int dataOffset = 0;
		sr.reset();
		sr.startWord = new byte[4];
		sr.packetLength = 0;
		sr.majorVersion = 0;
		sr.minorVersion = 0;
		sr.dataSessionId = 0;
		sr.reserved = new byte[11];

		// one scratch buffer, reused for every numeric field
		byte[] temp = new byte[4];

		Logger.log("Ability_SocketServer", "DecodeAbilityHeader_S", 3);
		Logger.log("Ability_SocketServer", "DecodeAbilityHeader_ReceiveData: " + toHexString(data), 4);

		dataOffset = copyFrom(data, sr.startWord, dataOffset, 4);
		Logger.log("Ability_SocketServer", "DecodeAbilityHeader_StartWord: " + toHexString(sr.startWord), 4);

		dataOffset = copyFrom(data, temp, dataOffset, 4);
		// Turns the wire total into the body length. For example, bytes 7C 00 00 00 give 124, so
		// packetLength is 100.
		sr.packetLength = bytesToInt(temp) - 24;
		Logger.log("Ability_SocketServer", "DecodeAbilityHeader_PacketLength: " + sr.packetLength, 4);

		// A fresh zeroed temp makes the upper three bytes 0, so one-byte fields decode to 0..255
		// rather than mixing in packet-length bytes.
		temp = new byte[4];
		dataOffset = copyFrom(data, temp, dataOffset, 1);
		sr.majorVersion = bytesToInt(temp);
		Logger.log("Ability_SocketServer", "DecodeAbilityHeader_MajorVersion: " + sr.majorVersion, 4);

		dataOffset = copyFrom(data, temp, dataOffset, 1);
		sr.minorVersion = bytesToInt(temp);
		Logger.log("Ability_SocketServer", "DecodeAbilityHeader_MinorVersion: " + sr.minorVersion, 4);

		// Two little-endian bytes fill temp[0..1]. For example, 05 00 gives session id 5.
		dataOffset = copyFrom(data, temp, dataOffset, 2);
		sr.dataSessionId = bytesToInt(temp);
		Logger.log("Ability_SocketServer", "DecodeAbilityHeader_DataSessionID: " + sr.dataSessionId, 4);

		dataOffset = copyFrom(data, temp, dataOffset, 1);
		// temp still holds the session id's high byte; only the low byte is the ctrl byte.
		sr.ctrlByte = bytesToInt(temp) & 0xFF;
		Logger.log("Ability_SocketServer", "DecodeAbilityHeader_CtrlByte: " + sr.ctrlByte, 4);

		// The 11 reserved bytes end the header at offset 24.
		copyFrom(data, sr.reserved, dataOffset, 11);
		Logger.log("Ability_SocketServer", "DecodeAbilityHeader_Reserved: " + toHexString(sr.reserved), 4);

		Logger.log("Ability_SocketServer", "DecodeAbilityHeader_E", 3);
	}

	// ------------------------------------------------------------------------------------------

	private static byte[] intToBytes(int n) {
		// Little-endian: byte i holds bits 8i..8i+7. For example, 124 becomes {0x7C, 0, 0, 0}.
		byte[] b = new byte[4];
		for (int i = 0; i < 4; i++) {
			b[i] = (byte) ((n >> (i * 8)) & 0xff);
		}
		return b;
	}

	/**
	 * Reverses intToBytes over exactly four bytes, so a 0x80 or higher value in the last byte
	 * yields a negative int.
	 */
	private static int bytesToInt(byte[] bytes) {
		int n = 0;
		for (int i = 0; i < 4; i++) {
			int n1 = (bytes[i] & 0xFF);
			n += (n1 << (i * 8));
		}
		return n;
	}

	// ------------------------------------------------------------------------------------------

	private static void encodeHeader(byte[] data, ScanRecord sr) {

		// Writes sr into data[0..23], mirroring decodeHeader. data must hold 24 bytes, and
		// startWord and reserved must be non-null, as fillHeader ensures.
		int dataOffset = 0;
		Logger.log("Ability_SocketServer", "EncodeAbilityHeader_S", 3);

		dataOffset = copyTo(sr.startWord, data, dataOffset, 4);
		Logger.log("Ability_SocketServer", "EncodeAbilityHeader_StartWord: " + toHexString(sr.startWord), 4);

		dataOffset = copyTo(intToBytes(sr.packetLength), data, dataOffset, 4);
		Logger.log("Ability_SocketServer", "EncodeAbilityHeader_PacketLength: " + sr.packetLength, 4);

		dataOffset = copyTo(intToBytes(sr.majorVersion), data, dataOffset, 1);
		Logger.log("Ability_SocketServer", "EncodeAbilityHeader_MajorVersion: " + sr.majorVersion, 4);

		dataOffset = copyTo(intToBytes(sr.minorVersion), data, dataOffset, 1);
		Logger.log("Ability_SocketServer", "EncodeAbilityHeader_MinorVersion: " + sr.minorVersion, 4);

		// Only the low two bytes go on the wire. For example, id 70000 (0x11170) is sent as 70 11
		// and decodes as 4464.
		dataOffset = copyTo(intToBytes(sr.dataSessionId), data, dataOffset, 2);
		Logger.log("Ability_SocketServer", "EncodeAbilityHeader_DataSessionID: " + sr.dataSessionId, 4);

		dataOffset = copyTo(intToBytes(sr.ctrlByte), data, dataOffset, 1);
		Logger.log("Ability_SocketServer", "EncodeAbilityHeader_CtrlByte: " + sr.ctrlByte, 4);

		copyTo(sr.reserved, data, dataOffset, 11);
		Logger.log("Ability_SocketServer", "EncodeAbilityHeader_Reserved: " + toHexString(sr.reserved), 4);

		Logger.log("Ability_SocketServer", "EncodeAbilityHeader_SendData: " + toHexString(data), 4);

		Logger.log("Ability_SocketServer", "EncodeAbilityHeader_E", 3);
	}

	// ------------------------------------------------------------------------------------------

	static String toHexString(byte[] b) {
		// Adding 0x100 forces three hex digits, and substring(1) then keeps a leading zero. For
		// example, 0x0A becomes 266, then "10a", then "0a", giving "0x0a ".
		String result = "";
		for (int i = 0; i < b.length; i++) {
			result += "0x" + Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1) + " ";
		}
		return result;
	}

	// ------------------------------------------------------------------------------------------

	private int findSessionIndex(SessionInfo info) {
		// Returns the first entry matching both sessionId and connectType, or -1. Callers in this
		// class take stateLock first.
		int sessionID = info.sessionId;
		int connectType = info.connectType;
		for (int i = 0; i < sessions.size(); i++) {
			if (sessionID == sessions.get(i).info.sessionId && connectType == sessions.get(i).info.connectType) {
				return i;
			}
		}
		return -1;
	}

	// =====================================================================================================

	public final int handshake(SessionInfo info, SocketController socket, int ctrlByte) {

		byte[] headerBuffer = new byte[headerLength];

		// -----------------------------------------------------------------------------------------------------

		// 1.Encode Header
		ScanRecord header = new ScanRecord();
		// A zero payload makes the header's packetLength 24, so the frame is header-only.
		fillHeader(header, info, 0, ctrlByte);
		encodeHeader(headerBuffer, header);

		// 2.Write Device
		writeLock.acquire();// 鎖住
		// The frame goes through the given socket, not the session's registered controller, and
		// writeLock serialises it with SPP sends and ReceiveLoop iterations.
		int result = socket.write(headerBuffer, headerLength);// 發送ABILITY_HEADER_LENGTH數據(24)
		writeLock.permit.release();// 釋放

		if (result == -1) {
			Logger.log("Ability_SocketServer", "HandshakingWrite FAIL", 1);
			info.result = -1;
			return -1;
		}

		// -----------------------------------------------------------------------------------------------------

		// wait until the receive loop reports the expected connection state
		for (int i = 0; i < 100; i++) {
			// This waits up to 100 × 50 ms, about 5 s. Ctrl 0x80 waits for abilityConnected to
			// turn true, as ReceiveLoop does on 0x40, and any other ctrl waits for it to be false.
			// ReceiveLoop updates the registered SessionInfo objects, so info must be that same
			// instance for the change to be seen.
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Logger.log("Ability_SocketServer", "HandshakingWrite InterruptedException", 0);
				return -1;
			}
			if (ctrlByte == 0x80) {
				if (info.abilityConnected) {
					info.result = 0;
					return 0;
				}
			} else {
				if (!info.abilityConnected) {
					info.result = 0;
					return 0;
				}
			}
		}
		// The timeout is recorded on info as well as returned.
		info.result = -1;// Time out

		return -1;
	}

	// =====================================================================================================

	public final int send(SessionInfo info, byte[] data, int size) {

		// An unregistered id/type pair fails here before any write.
		SocketController socket = getSocketController(info);
		if (socket == null) {
			return -1;
		}

		int result = 0;

		// Types 0 to 2 write the raw payload with no header.
		if (info.connectType == 1) {
			result = socket.write(data, size);
		} else if (info.connectType == 2) {
			result = socket.write(data, size);
		} else if (info.connectType == 0) {
			result = socket.write(data, size);
		} else if (info.connectType == 3) {// SPP: header first, then the data
			// Holding writeLock across both writes keeps the header and its payload adjacent on
			// the link.
			writeLock.acquire();// 鎖住
			final int headerLength = 24;// HEADER_LENGTH
			headerBuffer = new byte[headerLength];
			ScanRecord header = new ScanRecord();
			// Ctrl byte 0 marks a data frame, the case ReceiveLoop routes into a session buffer.
			fillHeader(header, info, size, 0);
			encodeHeader(headerBuffer, header);
			result = socket.write(headerBuffer, headerLength);// ABILITY_HEADER_LENGTH
			if (result == -1) {
				Logger.log("Ability_SocketServer", "Send AbilityHeader result: " + result, 1);
			} else {
				// The payload write's status becomes the return value. A failed header write
				// returns -1 without sending the payload.
				result = socket.write(data, size);
				Logger.log("Ability_SocketServer", "iWriteSocket.SendData result: " + result, 4);
			}
			writeLock.permit.release();// 釋放
		} else {
			result = -1;
		}

		return result;
	}

	// =====================================================================================================

	public final int receive(SessionInfo info, byte[] buffer, int offset, int size) {
		SocketController socket = getSocketController(info);

		// -----------------------------------------------------------------------------------------------------

		if (socket == null) {
			return -1;
		}

		int result = 0;// 回傳值儲存

		// Types 0 to 2 read straight from the transport and return its result.
		if (info.connectType == 1) {
			result = socket.read(buffer, offset, size);
		} else if (info.connectType == 2) {
			result = socket.read(buffer, offset, size);
		} else if (info.connectType == 0) {
			result = socket.read(buffer, offset, size);
		} else if (info.connectType == 3) {// SPP: wait until the receive loop has buffered enough data

			// The session's stored result, set through setResult, serves as the wait in
			// milliseconds. For example, 1000 gives 50 polls of 20 ms.
			int timeout = getResult(info);// wait time in milliseconds
			int iTotal_timeout = timeout / 20;// number of 20 ms polls

			stateLock.acquire();// 鎖住
			int inx = findSessionIndex(info);
			SessionEntry entry = (inx == -1) ? null : sessions.get(inx);
			stateLock.permit.release();// 釋放
			if (inx == -1) {
				return -1;
			}

			// Zero means 125 polls, about 2.5 s. A negative value such as -100 gives -5 polls, so
			// the loop is skipped and -1 is returned.
			if (timeout == 0) {
				iTotal_timeout = 125;
			}

			// -------------------------------------------------------------

			result = -1;// Time out
			while (iTotal_timeout > 0) {

				readLock.acquire();// 鎖住

				// closed is checked under readLock on every poll, so a failure in ReceiveLoop ends
				// the wait on the next poll.
				if (closed) {
					Logger.log("Ability_SocketServer", "ReceiveFail !!", 1);
					readLock.permit.release();// 釋放
					return -1;
				}

				// Only a full size-byte chunk is delivered, and partial data stays buffered.
				boolean bulkDataReady = (entry.bufferLength >= size);

				if (!bulkDataReady) {
					iTotal_timeout--;
					// readLock is released before the 20 ms sleep, so ReceiveLoop can append
					// during it.
					readLock.permit.release();// 釋放
					try {
						Thread.sleep(20);
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
					continue;
				}

				Logger.log("Ability_SocketServer", "RecevData_S", 3);

				System.arraycopy(entry.buffer, entry.bufferOffset, buffer, offset, size);

				// For example, with 100 bytes buffered and size 40, this leaves offset 40 and
				// length 60. The next copy shifts those 60 bytes to index 0, so ReceiveLoop always
				// appends at bufferLength.
				entry.bufferLength -= size;
				entry.bufferOffset += size;

				// move the remaining data to the start of the session buffer
				System.arraycopy(entry.buffer, entry.bufferOffset, entry.buffer, 0,
						entry.bufferLength);
				entry.bufferOffset = 0;

				Logger.log("Ability_SocketServer", "RecevData_E", 3);

				readLock.permit.release();// 釋放

				// Success returns 0, not a byte count, and exactly size bytes were copied.
				return 0;
			}

		} else {
			result = -1;
		}

		return result;
	}

	// =====================================================================================================
	
	public final void setResult(SessionInfo info, int result) {
		// The value stored here is what receive later uses as its SPP wait in milliseconds.
		stateLock.acquire();// 鎖住
		int inx = findSessionIndex(info);
		if (inx == -1) {
			Logger.log("Ability_SocketServer", "lIndex -1", 1);
		} else {
			sessions.get(inx).result = result;
		}
		stateLock.permit.release();// 釋放
	}

	// =====================================================================================================
	
	public final void addSession(SessionEntry session) {
		// There is no duplicate check. A second entry with the same id and type is never found,
		// because lookups return the first match.
		stateLock.acquire();// 鎖住
		sessions.add(session);
		stateLock.permit.release();// 釋放
	}

	// =====================================================================================================

	public final boolean isConnected(SessionInfo info) {

		// BLE types 1 and 2 report BleManager's global connection state, not the state of this
		// session's device.
		SocketController socket = getSocketController(info);
		if (socket == null) {
			return false;
		}

		boolean result = false;
		if (socket.socketType == 1) {
			result = socket.bleService != null;
			if (result) {
				result = BleManager.isConnected();// 判斷BLE連接狀態
			}
		} else if (socket.socketType == 2) {
			result = socket.bleService != null;
			if (result) {
				result = BleManager.isConnected();// 判斷BLE連接狀態
			}
		} else if (socket.socketType == 0) {
			result = socket.httpSocket != null;
			if (result) {
				result = socket.httpSocket.socket != null ? socket.httpSocket.socket.isConnected() : false;
			}
		} else if (socket.socketType == 3) {
			result = socket.sppSocket != null;
			if (result) {
				result = socket.sppSocket.socket != null ? socket.sppSocket.socket.isConnected() : false;
			}
		} else {
			result = false;
		}

		return result;
	}

	// =====================================================================================================

	public final SocketController getSocketController(SessionInfo info) {
		stateLock.acquire();// 鎖住
		int lIndex = this.findSessionIndex(info);
		SocketController result = null;
		if (lIndex == -1) {
			Logger.log("Ability_SocketServer", "lIndex -1", 1);
			result = null;
		} else {
			result = sessions.get(lIndex).socketController;
		}
		stateLock.permit.release();// 釋放
		return result;
	}

	// =====================================================================================================
	
	public final int getResult(SessionInfo info) {
		// Returns -1 when the session is not registered.
		stateLock.acquire();// 鎖住
		int lIndex = this.findSessionIndex(info);
		int result = -1;
		if (lIndex == -1) {
			Logger.log("Ability_SocketServer", "lIndex -1", 1);
		} else {
			result = sessions.get(lIndex).result;
		}
		stateLock.permit.release();// 釋放
		return result;
	}

	// =====================================================================================================

	public final SocketController getSocketByAddress(SessionInfo info) {
		// Types 1, 2 and 3 match by MAC and type 0 by IP, and the last matching session wins. This
		// runs without stateLock.
		SocketController result = null;
		String addr = "";
		// Connect types outside 0 to 3 leave addr empty, and the loop then matches nothing, so
		// null is returned.
		int type = info.connectType;
		// ---------------------------------------------------------
		// target address
		if (type == 1 || type == 2) {
			addr = info.mac;
		} else if (type == 0) {
			addr = info.ip;
		} else if (type == 3) {
			addr = info.mac;
		}
		// ---------------------------------------------------------
		for (int i = 0; i < sessions.size(); i++) {
			if (type == 1) {
				if (addr.equals(sessions.get(i).info.mac)) {
					result = sessions.get(i).socketController;
				}
			} else if (type == 2) {
				if (addr.equals(sessions.get(i).info.mac)) {
					result = sessions.get(i).socketController;
				}
			} else if (type == 0) {
				if (addr.equals(sessions.get(i).info.ip)) {
					result = sessions.get(i).socketController;
				}
			} else if (type == 3) {
				if (addr.equals(sessions.get(i).info.mac)) {
					result = sessions.get(i).socketController;
				}
			}
		}
		return result;
	}

	// =====================================================================================================

	public final void removeSession(SessionInfo info) {
		// Removes the first entry matching id and type while holding stateLock.
		stateLock.acquire();// 鎖住
		int index = findSessionIndex(info);
		sessions.remove(index);
		stateLock.permit.release();// 釋放
	}

}
