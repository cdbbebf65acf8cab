/*
 * Background loop that reads each 24-byte header from the server's SocketController into
 * receiveBuffer and decodes it. A header then either changes a session's connection flag or
 * appends a body to that session's buffer. Ctrl byte 0x40 sets abilityConnected, 0x20 clears it,
 * and any other value means a body of packetLength bytes follows for the session with the matching
 * id. handshake polls the flag, and receive drains the buffer. writeLock is held for each whole
 * iteration, and readLock is held only while one session's buffer grows. A failed read or an
 * oversized body sets owner.closed, which stops the loop and makes receive fail.
 */
package ability.socket;

import app.Logger;

final class ReceiveLoop implements Runnable {

	final SocketServer owner;

	ReceiveLoop(SocketServer owner) {
		this.owner = owner;
	}

	// ===============================================================

	@Override
	public void run() {
		
		// The flag is checked once per iteration, so a close requested mid-iteration takes effect
		// after the current header is handled and the 30 ms pause ends.
		while (!owner.closed) {
			final ScanRecord header = new ScanRecord();

			Logger.log("Ability_SocketServer", "KeepReceive_S", 3);
			// Reads exactly one header into the shared receiveBuffer. That buffer starts out null,
			// so it must be allocated with at least 24 bytes before this task runs.
			int result = owner.socketController.read(owner.receiveBuffer, 0, 24);// 接收ABILITY_HEADER_LENGTH數據(24)
			Logger.log("Ability_SocketServer", "KeepReceive_E result: " + result, 3);
			Logger.log("Ability_SocketServer", "RecevDataBuffer content: " + SocketServer.toHexString(owner.receiveBuffer), 4);

			if (result == -1) {
				Logger.log("Ability_SocketServer", "KeepReceive header read FAIL", 1);
				owner.closed = true;
				break;
			}

			SocketServer.decodeHeader(owner.receiveBuffer, header);// 拆解header_24byte
			
			// -------------------------------------拆解 Header----------------------------------------
			
			if (!SocketServer.toHexString(header.startWord).equals(SocketServer.toHexString(ScanRecord.defaultStartWord))) {
				// A wrong start word is only logged, and the header is still dispatched by its
				// ctrl byte.
				Logger.log("Ability_SocketServer", "StartWord is not correct format", 0);
			}

			if (header.ctrlByte == 0x40) {
				Logger.log("Ability_SocketServer", "CtrlByte is HEADER_CTRL_BYTE_ACK", 4);

				// Each branch acquires writeLock, and the single release after the if-chain frees
				// it. handshake's and SPP send's writes therefore wait while a header and its body
				// are processed.
				owner.writeLock.acquire();// 鎖住
				for (int i = 0; i < owner.sessions.size(); i++) {
					// Every session with this id is updated, not just the first, and connectType
					// is not compared here.
					if (header.dataSessionId == owner.sessions.get(i).info.sessionId) {
						owner.sessions.get(i).info.abilityConnected = true;
					}
				}
				
			} else if (header.ctrlByte == 0x20) {
				Logger.log("Ability_SocketServer", "CtrlByte is HEADER_CTRL_BYTE_RST", 4);

				owner.writeLock.acquire();// 鎖住
				for (int i = 0; i < owner.sessions.size(); i++) {
					if (header.dataSessionId == owner.sessions.get(i).info.sessionId) {
						owner.sessions.get(i).info.abilityConnected = false;
					}
				}
				
			} else {
				
				// Any other ctrl byte, including 0 as sent by SocketServer.send, is treated as a
				// data frame.
				owner.writeLock.acquire();// 鎖住
				for (int i = 0; i < owner.sessions.size(); i++) {
					if (header.dataSessionId == owner.sessions.get(i).info.sessionId) {
						owner.readLock.acquire();// 鎖住
						Logger.log("Ability_SocketServer", "GetPacketLength_S", 3);
						// append the body behind the data already buffered for this session
						int bodyOffset = owner.sessions.get(i).bufferOffset + owner.sessions.get(i).bufferLength;
						// The subtraction form avoids int overflow. For example, a 65536-byte
						// buffer holding 65000 bytes at offset 0 rejects a 600-byte body because
						// 600 > 536. A header total below 24 decodes to a negative length and is
						// also rejected.
						if (header.packetLength < 0 || bodyOffset < 0
								|| header.packetLength > owner.sessions.get(i).buffer.length - bodyOffset) {
							Logger.log("Ability_SocketServer", "KeepReceive packet length out of range: " + header.packetLength, 1);
							owner.closed = true;
						} else {
							// bufferLength grows only after a successful read, so receive never
							// sees a partly filled body as available.
							if (owner.socketController.read(owner.sessions.get(i).buffer, bodyOffset, header.packetLength) == -1) {
								Logger.log("Ability_SocketServer", "KeepReceive body read FAIL", 4);
								owner.closed = true;
							} else {
								owner.sessions.get(i).bufferLength = owner.sessions.get(i).bufferLength + header.packetLength;
							}
						}
						Logger.log("Ability_SocketServer", "GetPacketLength_E", 3);
						// readLock is taken and released once per matching session, inside the
						// writeLock-held scan.
						owner.readLock.permit.release();// 釋放
					}
				}

			}

			// ------------------------------------------------------------------------------------
			
			owner.writeLock.permit.release();// 釋放
			
			try {
				// The pause spaces header reads. An interrupt is only logged, and the loop keeps
				// running.
				Thread.sleep(30);// 30 毫秒
			} catch (InterruptedException ie) {
				ie.printStackTrace();
				Logger.log("Ability_SocketServer", "getPackageInfo KeepReceive InterruptedException", 0);
			}
			
		}
		
	}
}
