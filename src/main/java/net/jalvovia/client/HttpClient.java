/*
 * Drives request and response traffic over one session held by a SocketServer. openSocket creates
 * or reuses a session entry by connect type and stores it in connection, which sendBytes, the
 * receive methods, isConnected and closeSocket then act on. receiveResponse reads the header byte
 * by byte into a 512-byte scratch buffer, parses the status line and headers into an HttpResponse,
 * and reads a Content-Length body unless the reply is chunked, in which case receiveChunk is
 * called once per chunk. Both receive methods first ask isBroken. Results are int codes: 0
 * success, -1 failure, -2 broken, -3 status 501.
 */
package net.jalvovia.client;

import android.content.Context;

import app.Logger;
import ability.socket.SessionEntry;
import ability.socket.SessionInfo;
import ability.socket.SocketController;
import ability.socket.SocketServer;

import java.util.ArrayList;
import java.util.InputMismatchException;
import java.util.NoSuchElementException;
import java.util.Scanner;

public final class HttpClient {
    /**
     * Static, so each constructor call replaces the value for every instance.
     */
    private static Context context;
    /**
     * Caps both the header and a chunk-size line: without a terminator within 512 bytes the
     * receive fails with -1.
     */
    private final int bufferSize = 512;
    public SessionInfo connection = null;
    /**
     * Scratch space reused by every receive call; each header or size line overwrites it from
     * index 0, so its text must be turned into a String before the next receive.
     */
    private byte[] buffer = null;
    /**
     * Set only by isBroken and never cleared here. Once set, every receive returns -2 for
     * the life of this client.
     */
    private boolean broken = false;
    public boolean ready = true;
    public SocketServer socketManager = null;

    /**
     * The session starts as null; openSocket must succeed before the send and receive methods have
     * a connection to use.
     */
    public HttpClient(Context context2, SocketServer socketServer) {
        context = context2;
        this.socketManager = socketServer;
        this.connection = null;
        this.buffer = new byte[bufferSize];
    }

    /**
     * Returns 0 when the reply is 200 or one of the logged codes 400, 403, 500 and 503, -3 for
     * 501, and -1 for any other code or when the first token does not match HTTP/1.1. For example,
     * "HTTP/1.1 404 Not Found" reaches the default branch and yields -1.
     */
    private static int parseStatusLine(HttpResponse httpResponse, Scanner scanner) {
        String codeStr = null;
        try {
            // Scanner.next with a String treats it as a regular expression that the whole token
            // must match; a mismatch throws InputMismatchException, which is caught below.
            scanner.next("HTTP/1.1");
            httpResponse.statusCode = scanner.nextInt();
            // Consumes the rest of the status line, so a reason of any number of words, such as
            // "Bad Request", is skipped before parseHeaders.
            scanner.nextLine();
            // Codes 400, 403, 500 and 503 only pick a name, log it after the switch and still
            // return 0, so receiveResponse goes on to parse headers for them.
            switch (httpResponse.statusCode) {
                case 200:
                    return 0;
                case 400:
                    codeStr = "RESPONSE_BAD_REQUEST";
                    break;
                case 403:
                    codeStr = "RESPONSE_FORBIDDEN";
                    break;
                case 501:
                    Logger.log("HTTP_Main", "RESPONSE_HTTP_REQUEST_NOT_IMPLEMENTED", 3);
                    return -3;
                case 500:
                    codeStr = "RESPONSE_INTERNAL_SEVER_ERROR";
                    break;
                case 503:
                    codeStr = "RESPONSE_SERVICE_UNAVAILABLE";
                    break;
                default:
                    Logger.log("HTTP_Main", "know ResponseCode:" + httpResponse.statusCode, 1);
                    return -1;
            }
            Logger.log("HTTP_Main", codeStr, 3);
            return 0;
        } catch (InputMismatchException e) {
            Logger.log("HTTP_Main", "input format wrong!", 0);
            return -1;
        }
    }

    /**
     * Reads tokens in pairs, a header name and then its value, until the Scanner runs out, which
     * happens at the blank line because the header text ends there. Names are matched by
     * substring, so "Content-Length:" with its colon is found. Any name outside the five handled,
     * or any value that does not map to a known code, returns -1 at once and leaves earlier fields
     * set. A header section with no lines fails too: the first next throws NoSuchElementException
     * and yields -1.
     */
    private static int parseHeaders(HttpResponse httpResponse, Scanner scanner) {
        do {
            try {
                String next = scanner.next();
                if (next.contains("Connection")) {
                    next = scanner.next();
                    HeaderInfo headerInfo = httpResponse.info;
                    int i = 1;
                    // Only the exact token keep-alive is accepted; close or any other value gives
                    // -1 and ends the parse.
                    if (!next.equals("keep-alive")) {
                        Logger.log("HTTP_Main", "unknow Connection:" + next, 0);
                        i = -1;
                    }
                    headerInfo.connection = i;
                    if (httpResponse.info.connection == -1) {
                        return -1;
                    }
                } else if (next.contains("Content-Type")) {
                    next = scanner.next();
                    HeaderInfo headerInfo2 = httpResponse.info;
                    int i2;
                    // Values are compared exactly with the single token read, so "text/xml;"
                    // followed by a parameter gets -1.
                    if (next.equals("text/xml")) {
                        i2 = 1;
                    } else if (next.equals("image/jpeg")) {
                        i2 = 2;
                    } else if (next.equals("text/plain")) {
                        i2 = 3;
                    } else if (next.equals("multipart/form-data")) {
                        i2 = 4;
                    } else {
                        Logger.log("HTTP_Main", "unknow ContentType:" + next, 0);
                        i2 = -1;
                    }
                    headerInfo2.contentType = i2;
                    if (httpResponse.info.contentType == -1) {
                        return -1;
                    }
                } else if (next.contains("Content-Length")) {
                    // nextInt throws InputMismatchException for a non-number; it extends
                    // NoSuchElementException, so the catch below turns it into -1. A negative
                    // length is also refused.
                    httpResponse.info.contentLength = scanner.nextInt();
                    if (httpResponse.info.contentLength < 0) {
                        return -1;
                    }
                } else if (next.contains("Transfer-Encoding")) {
                    next = scanner.next();
                    httpResponse.info.transferEncoding = parseTransferEncoding(next);
                    if (httpResponse.info.transferEncoding == -1) {
                        return -1;
                    }
                } else if (next.contains("Request")) {
                    next = scanner.next();
                    httpResponse.info.transferEncoding = parseTransferEncoding(next);
                    if (httpResponse.info.transferEncoding == -1) {
                        return -1;
                    }
                } else {
                    Logger.log("HTTP_Main", "unknow header content!", 0);
                    return -1;
                }
            } catch (NoSuchElementException e) {
                Logger.log("HTTP_Main", "input format wrong!", 0);
                return -1;
            }
        } while (scanner.hasNext());
        return 0;
    }

    /**
     * Only the exact string chunked maps to 1; everything else is logged and maps to -1.
     */
    private static int parseTransferEncoding(String str) {
        if (str.equals("chunked")) {
            return 1;
        }
        Logger.log("HTTP_Main", "unknow TransferEncoding:" + str, 0);
        return -1;
    }

    /**
     * Passes value to the session's controller according to connect type. Types 0 and 1 return
     * setOption's own result. Types 2 and 3 also record value with setResult and return 0 whatever
     * setOption returns; type 3 hands setOption 0 instead of value. When the session has no
     * controller, or has another type, the result is -1.
     */
    public final int sendBytes(int value) {
        SocketServer socketServer = this.socketManager;
        SessionInfo session = this.connection;
        SocketController controller = socketServer.getSocketController(session);
        if (controller != null) {
            int connectType = session.connectType;
            if (connectType == 1) {
                return controller.setOption(value);
            }
            if (connectType == 2) {
                socketServer.setResult(session, value);
                controller.setOption(value);
                return 0;
            }
            if (connectType == 0) {
                return controller.setOption(value);
            }
            if (connectType == 3) {
                socketServer.setResult(session, value);
                controller.setOption(0);
                return 0;
            }
        }
        return -1;
    }

    /**
     * Fills httpResponse and returns 0, or -2 when broken, -3 when the status is 501, and -1 for
     * any other failure. On a chunked reply the body is left unread for receiveChunk. A body is
     * read only when httpResponse.body was allocated beforehand with room for Content-Length
     * bytes.
     */
    public final int receiveResponse(HttpResponse httpResponse) {
        if (isBroken()) {
            return -2;
        }
        int i = 0;
        int state = 0;
        // read byte by byte until the blank line (CRLF CRLF) that ends the header
        for (; i < bufferSize; i++) {
            // Reads exactly one byte into buffer[i]; any nonzero status ends the whole call with
            // -1.
            int value = this.socketManager.receive(this.connection, this.buffer, i, 1);
            if (value != 0) {
                Logger.log("HTTP_Main", "ReceiveResponse header fail rval:" + value, 1);
                return -1;
            }
            // States count the bytes of CR LF CR LF seen in a row. For "...\r\n\r\n" they go 0, 1,
            // 2, 3, and the last LF breaks the loop with i on that LF. Any other byte resets to 0
            // without being tested as a new CR.
            if (state == 0 && this.buffer[i] == 13) {
                state = 1;
            } else if (state == 1 && this.buffer[i] == 10) {
                state = 2;
            } else if (state == 2 && this.buffer[i] == 13) {
                state = 3;
            } else {
                if (state == 3 && this.buffer[i] == 10) {
                    break;
                }
                state = 0;
            }
        }
        // i reaches bufferSize only when the loop ran through all 512 bytes without finding the
        // terminator.
        if (i == bufferSize) {
            Logger.log("HTTP_Main", "ReceiveResponse need adjust HeaderBuffer size!", 0);
            return -1;
        }
        // Length i + 1 keeps the final LF, so the text ends with the blank line and the Scanner
        // stops there.
        String str = new String(buffer, 0, i + 1);
        Logger.log("HTTP_Main", "HeaderStr:\r\n" + str, 4);
        Scanner scanner = new Scanner(str);
        int result = parseStatusLine(httpResponse, scanner);
        if (result != 0) {
            scanner.close();
            // Only status 501 keeps its own -3; other status failures become -1.
            if (result == -3) {
                return -3;
            }
            return -1;
        }
        int value = parseHeaders(httpResponse, scanner);
        scanner.close();
        if (value != 0) {
            return -1;
        }
        HeaderInfo info = httpResponse.info;
        // When chunked (code 1) the body step is skipped; otherwise a Content-Length of 0,
        // including a missing header, means no body.
        if (info.transferEncoding != 1) {
            int contentLength = info.contentLength;
            if (contentLength > 0) {
                if (httpResponse.body == null || contentLength > httpResponse.body.length) {
                    Logger.log("HTTP_Main", "ReceiveResponse body buffer size not enough " + contentLength + ">" + (httpResponse.body == null ? 0 : httpResponse.body.length), 0);
                    return -1;
                }
                // Reads all contentLength bytes into body from offset 0 in one receive call; bytes
                // beyond that in body are left as they were.
                value = this.socketManager.receive(this.connection, httpResponse.body, 0, contentLength);
                // The body is logged as text only when Content-Type was text/xml.
                if (httpResponse.info.contentType == 1) {
                    Logger.log("HTTP_Main", "BODY:\r\n" + new String(httpResponse.body, 0, httpResponse.info.contentLength), 4);
                }
                if (value != 0) {
                    Logger.log("HTTP_Main", "ReceiveResponse Body fail rval:" + value, 1);
                    return -1;
                }
            } else {
                Logger.log("HTTP_Main", "no BODY:\r\n", 3);
            }
        }
        return 0;
    }

    /**
     * value is the session id, and result is stored on the entry and passed to connect. Type 0
     * connects to ip and port; types 1 and 3 connect to address; type 2 reuses the socket of a
     * type-1 session at the same address without connecting. Returns 0 when session.result ends as
     * 0, else -1. The chosen session is stored in connection even when opening fails.
     */
    public final int openSocket(String ip, int port, String address, int value, int result, int type) {
        SocketServer socket = this.socketManager;
        SessionInfo session = new SessionInfo();
        boolean duplicate = false;

        // 检查该socket  是否存在
        for (int i = 0; i < socket.sessions.size(); i++) {
            // An id already used by any session, of any type, makes the call fail before any type
            // is tried.
            if (value == ((SessionEntry) socket.sessions.get(i)).info.sessionId) {
                duplicate = true;
                break;
            }
        }

        // 根据type 建立连接
        if (duplicate) {
            Logger.log("Ability_SocketServer", "duplicate session id", 1);
            session.result = -1;
        } else if (type == 1) {
            SessionEntry entry = new SessionEntry();
            entry.info = new SessionInfo();
            entry.socketController = new SocketController(1);
            entry.socketController.init(SocketServer.appContext);
            entry.socketController.listener = socket.listener;
            session = entry.info;
            session.sessionId = value;
            session.connectType = 1;
            session.mac = address;
            entry.result = result;
            // The entry is added before connect and removed again if connect returns -1; result
            // becomes 0 only after a successful connect. With a null address nothing is added.
            if (address != null) {
                socket.addSession(entry);
                if (entry.socketController.connect(address, value, result) == -1) {
                    socket.removeSession(entry.info);
                } else {
                    session.result = 0;
                }
            }
        } else if (type == 2) {
            SessionEntry entry = new SessionEntry();
            entry.info = new SessionInfo();
            entry.socketController = new SocketController(2);
            if (address != null) {
                // the second connection shares the socket of the first one to the same address
                SocketController firstController = null;
                // The loop does not break, so when several type-1 sessions share this address the
                // last one in the list supplies the socket.
                for (int i = 0; i < socket.sessions.size(); i++) {
                    if (((SessionEntry) socket.sessions.get(i)).info.mac.equals(address)
                            && ((SessionEntry) socket.sessions.get(i)).info.connectType == 1) {
                        firstController = ((SessionEntry) socket.sessions.get(i)).socketController;
                    }
                }
                SocketController controller = entry.socketController;
                // Without a type-1 session at the same address the type-2 entry is not added and
                // the call fails.
                if (controller != null && firstController == null) {
                    Logger.log("Ability_SocketServer", "no type-1 session for address", 1);
                    entry.info.result = -1;
                } else if (controller != null) {
                    // bleService is shared, not copied, so both sessions use one underlying
                    // object.
                    if (controller.socketType == 2) {
                        controller.bleService = firstController.bleService;
                    }
                    SessionInfo info = entry.info;
                    info.sessionId = value;
                    info.connectType = 2;
                    info.mac = address;
                    info.result = 0;
                    entry.result = result;
                    socket.addSession(entry);
                }
            }
            session = entry.info;
        } else if (type == 0) {
            SessionEntry entry = new SessionEntry();
            entry.info = new SessionInfo();
            entry.socketController = new SocketController(0);
            entry.socketController.init(SocketServer.appContext);
            session = entry.info;
            session.sessionId = value;
            session.connectType = 0;
            session.ip = ip;
            session.port = port;
            entry.result = result;
            // As for type 1, the entry is added before connect and removed if connect returns -1.
            if (ip != null) {
                socket.addSession(entry);
                if (entry.socketController.connect(ip, port, result) == -1) {
                    socket.removeSession(entry.info);
                } else {
                    session.result = 0;
                }
            }
        } else if (type == 3) {
            // 获取所有的已经存在的 SessionInfo
            ArrayList sessionInfoList = new ArrayList<>();
            SessionEntry entry = new SessionEntry();
            entry.info = new SessionInfo();
            if (address != null) {
                for (int i = 0; i < socket.sessions.size(); i++) {
                    if (((SessionEntry) socket.sessions.get(i)).info.connectType == 3) {
                        sessionInfoList.add(((SessionEntry) socket.sessions.get(i)).info);
                    }
                }

                boolean open_chunk = true;
                boolean first = true;

                // 查询是否已将建立了相对应的 socket 以及 用于在 socket 表中查询的 session 是否重复
                for (int i = 0; i < sessionInfoList.size(); i++) {
                    // Any existing type-3 session at the same address means its socket is reused
                    // rather than opened; one that also has this id would stop the entry from
                    // being added.
                    if (address.equals(((SessionInfo) sessionInfoList.get(i)).mac)) {
                        if (value == ((SessionInfo) sessionInfoList.get(i)).sessionId) {
                            open_chunk = false;
                            first = false;
                        } else {
                            open_chunk = false;
                        }
                    }
                }

                Logger.log("Ability_SocketServer", "bIsNeedOpenSocket: " + open_chunk + ", bIsNeedAddDataBase: " + first, 4);

                int connectResult = 0;
                // Opening a new socket also makes this controller the SocketServer's own
                // socketController and starts a fresh receive thread with a new 24-byte buffer,
                // replacing whatever the server held before.
                if (open_chunk) {
                    entry.socketController = new SocketController(3);
                    entry.socketController.init(SocketServer.appContext);
                    connectResult = entry.socketController.connect(address, value, result);
                    socket.socketController = entry.socketController;
                    socket.receiveBuffer = new byte[24];
                    Logger.log("Ability_SocketServer", "StartRrceive", 3);
                    socket.receiveThread = new Thread(socket.receiveTask);
                    socket.receiveThread.start();
                }
                if (first && connectResult != -1) {
                    SessionInfo info = entry.info;
                    info.sessionId = value;
                    info.connectType = 3;
                    info.mac = address;
                    info.result = 0;
                    // Each type-3 entry gets its own 65536-byte buffer.
                    entry.buffer = new byte[65536];
                    if (!open_chunk) {
                        // A reused socket is looked up by address so that the new entry shares it.
                        entry.socketController = socket.getSocketByAddress(info);
                    }
                    socket.addSession(entry);
                    // The handshake with 128 runs only after the entry is in the session list;
                    // closeSocket sends 32 before removal.
                    socket.handshake(entry.info, entry.socketController, 128);
                }
            }
            session = entry.info;
        } else {
            // Any type other than 0 to 3 fails.
            session.result = -1;
        }
        this.connection = session;
        if (session.result != 0) {
            Logger.log("HTTP_Main", "OpenSocket fail", 1);
            return -1;
        }
        return 0;
    }

    /**
     * Reads one chunk: the hex size line, then size plus 2 bytes (the data and its trailing CRLF)
     * into body_data from offset 0. Returns the chunk size, 0 for the final zero-size chunk, -1 on
     * error, and -2 when broken. A receive status of -2 also returns 0, the same value as the
     * final chunk.
     */
    public final int receiveChunk(byte[] body_data, int buffer_size) {
        if (isBroken()) {
            return -2;
        }
        int i = 0;
        int state = 0;
        // the chunk size line ends with CRLF
        for (; i < bufferSize; i++) {
            // Only -1 and -2 are checked here; the size line ends at the first CR directly
            // followed by LF.
            int receiveStatus = socketManager.receive(connection, buffer, i, 1);
            if (receiveStatus == -1) {
                return -1;
            }
            if (receiveStatus == -2) {
                return 0;
            }
            if (state == 0 && buffer[i] == 13) {
                state = 1;
            } else {
                if (state == 1 && buffer[i] == 10) {
                    break;
                }
                state = 0;
            }
        }
        if (i == bufferSize) {
            Logger.log("HTTP_Main", "ReceiveChunk need adjust HeaderBuffer size!", 0);
            return -1;
        }
        // Worked example: "1a\r\n" has length 4 and no spaces, so the substring is "1a", which
        // decodes as 0x1a = 26, and 28 bytes are then read.
        String lengthStr = new String(buffer, 0, i + 1);
        Logger.log("HTTP_Main", "lengthStr : " + lengthStr, 4);
        // Spaces anywhere in the line are counted and cut from its end before the CRLF, so
        // trailing padding such as "1a  \r\n" still parses as "1a".
        int spaces = 0;
        for (int k = 0; k < lengthStr.length(); k++) {
            if (lengthStr.charAt(k) == ' ') {
                spaces++;
            }
        }
        // A bare CRLF leaves nothing to parse and fails with -1.
        if (lengthStr.length() - 2 - spaces > 0) {
            int length_after_hex_decode;
            try {
                // With the 0x prefix Integer.decode parses hexadecimal; an extension such as
                // "1a;x", a sign, or a value beyond int range throws NumberFormatException.
                length_after_hex_decode = Integer.decode("0x" + lengthStr.substring(0, lengthStr.length() - 2 - spaces));
            } catch (NumberFormatException e) {
                Logger.log("HTTP_Main", "lengthStr format fail:" + lengthStr, 0);
                return -1;
            }
            if (length_after_hex_decode != 0) {
                int total = length_after_hex_decode + 2;
                // buffer_size is the caller's capacity of body_data, so it must be at least the
                // chunk size plus 2.
                if (total > buffer_size) {
                    Logger.log("HTTP_Main", "ReceiveChunk buffer size not enough " + total + ">" + buffer_size, 0);
                    return -1;
                }
                int receiveStatus = this.socketManager.receive(this.connection, body_data, 0, total);
                if (receiveStatus == -1) {
                    return -1;
                }
                if (receiveStatus == -2) {
                    return 0;
                }
            } else {
                Logger.log("HTTP_Main", "chunk end!", 3);
            }
            return length_after_hex_decode;
        }
        Logger.log("HTTP_Main", "lengthStr format fail:" + lengthStr, 0);
        return -1;
    }

    /**
     * False while no session is set; otherwise the SocketServer decides.
     */
    public final boolean isConnected() {
        return this.connection != null && this.socketManager.isConnected(this.connection);
    }

    /**
     * Returns 0 when closed, or when nothing was open (that case is only logged), and -1
     * otherwise. For types 0 and 1 the result is the controller's getState; type 2 only drops its
     * entry and keeps the shared socket; type 3 sends handshake 32, drops its entry, and uses
     * getState only when it was the last type-3 session at its address. connection still points at
     * the session afterwards.
     */
    public final int closeSocket() {
        SessionInfo session = this.connection;
        if (session != null) {
            SocketServer socketServer = this.socketManager;
            ArrayList sessionInfoList = new ArrayList<>();
            SocketController controller = socketServer.getSocketController(session);
            int rval;
            if (controller != null) {
                int connectType = session.connectType;
                if (connectType == 1) {
                    socketServer.removeSession(session);
                    rval = controller.getState();
                } else if (connectType == 2) {
                    socketServer.removeSession(session);
                    rval = 0;
                } else if (connectType == 0) {
                    socketServer.removeSession(session);
                    rval = controller.getState();
                } else if (connectType != 3) {
                    rval = -1;
                } else {
                    for (int i = 0; i < socketServer.sessions.size(); i++) {
                        if (3 == ((SessionEntry) socketServer.sessions.get(i)).info.connectType) {
                            sessionInfoList.add(((SessionEntry) socketServer.sessions.get(i)).info);
                        }
                    }
                    // The count includes this session, so 1 means no other type-3 session shares
                    // the address.
                    int sameAddress = 0;
                    for (int i = 0; i < sessionInfoList.size(); i++) {
                        if (session.mac.equals(((SessionInfo) sessionInfoList.get(i)).mac)) {
                            sameAddress++;
                        }
                    }
                    socketServer.handshake(session, controller, 32);
                    socketServer.removeSession(session);
                    // the shared socket is closed only by the last session using it
                    if (sameAddress == 1) {
                        rval = controller.getState();
                        if (rval == -1) {
                            Logger.log("Ability_SocketServer", "RevokeConnection socket close FAIL", 1);
                        }
                    } else {
                        rval = 0;
                    }
                }
            } else {
                rval = -1;
            }
            if (rval != 0) {
                Logger.log("HTTP_Main", "CloseSocket fail", 1);
                return -1;
            }
        } else {
            Logger.log("HTTP_Main", "Socket not open!", 1);
        }
        return 0;
    }

    /**
     * Returns true when the client is not usable. The failure is logged once and then remembered in
     * broken.
     */
    public final boolean isBroken() {
        if (this.broken) {
            return true;
        }
        String str;
        if (this.socketManager == null) {
            str = "Socket is null!";
        } else if (this.socketManager.isConnected(this.connection)) {
            return false;
        } else {
            str = "Socket is not connect!";
        }
        Logger.log("HTTP_Main", str, 1);
        this.broken = true;
        return true;
    }
}
