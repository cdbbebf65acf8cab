package app.cgi;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;

import ability.socket.SocketServer;
import app.pool.Buffer2;
import app.pool.BufferPool;
import net.jalvovia.client.HeaderInfo;
import net.jalvovia.client.HttpClient;
import net.jalvovia.client.HttpRequest;
import net.jalvovia.client.HttpResponse;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * One camera connection: the SocketServer made here, its four channels (command, data, file,
 * event) as HttpClients on it, and the CGI requests sent over them.
 *
 * Wire format, plain HTTP/1.1 with small XML bodies:
 * - Request: "GET /cgi?type=t&value=v&token=k HTTP/1.1" (only the parts that are set,
 *   URL-encoded), POST when it carries a body. Headers: Connection: keep-alive, Content-Type:
 *   text/xml and Content-Length, or Transfer-Encoding: chunked. Body:
 *   {@code <?xml version="1.0"?><cgi><name>value</name>...</cgi>}, a list value nesting its pairs.
 * - Reply: "HTTP/1.1 code One-word-reason", then only the headers Connection, Content-Type,
 *   Content-Length, Transfer-Encoding (at least one, header block under 512 bytes); 501 = cgi not
 *   implemented. XML body: a root element holding result (0 = success), the element named after the
 *   request type with the value, then any further values. parseResponse puts the root's children
 *   in group 0 and the children of each element that has children in one more group, in document
 *   order. For a type, value is its element, subValue and extraValue the two elements after it.
 * - Files (getObject, image, database, text objects): 200 with Transfer-Encoding: chunked when the
 *   file exists, chunks "hex\r\ndata\r\n" of at most 0x8000 bytes, the last one "0\r\n" with nothing
 *   after it; else 200 with an XML body (result -7).
 * - Uploads: cgi_senddatainit (type, name, size, index, total) on the command channel, then
 *   "POST /cgi_senddata" with a chunked body on the file channel; after its "0\r\n\r\n" the camera
 *   replies with an XML result.
 * - Event channel: the camera pushes XML replies unasked; root cgi_notify, "event" holds the code
 *   for CgiManager.parseEventType, then the event's values.
 * - Data channel: a stream is a chunked 200 reply pushed by the camera. Its first chunk names the
 *   request that opened it (cgi_startspush or e_playvideo_start); each further chunk is one frame:
 *   "V" (H.264) or "A" (AAC ADTS), the timestamp in ms (u32 little-endian), the frame bytes.
 *   "0\r\n" ends the stream.
 */
public final class CgiSession {
    static Context context;
    public SocketServer socketServer;
    /** 0 TCP, 1 BLE, 3 SPP */
    int socketType;
    HttpClient commandClient;
    HttpClient dataClient;
    HttpClient fileClient;
    HttpClient eventClient;
    /** read timeouts of the command, data and file channels in ms */
    int timeout = 10000;
    int dataTimeout = 2000;
    int fileTimeout = 10000;
    /** sent with every request when set */
    String token;
    /** reply bodies are read into these */
    BufferPool bufferPool = new BufferPool(8, 0x4000);
    CgiCallback callback;

    CgiSession(Context c, int socketType) {
        context = c;
        this.socketType = socketType;
        socketServer = new SocketServer(c);
        socketServer.statusCallback = status -> {
            if (callback != null) {
                callback.onStatus(status);
            }
        };
    }

    static String buildRequest(String cgi, String type, String value, String token) {
        StringBuilder url = new StringBuilder("/").append(cgi);
        String[] query = {"type", type, "value", value, "token", token};
        char separator = '?';
        for (int i = 0; i < query.length; i += 2) {
            if (query[i + 1] != null) {
                url.append(separator).append(query[i]).append('=').append(Uri.encode(query[i + 1]));
                separator = '&';
            }
        }
        return url.toString();
    }

    static String buildBody(String root, ArrayList list) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?>");
        appendElement(xml, root, list);
        return xml.toString();
    }

    private static void appendElement(StringBuilder xml, String name, ArrayList list) {
        xml.append('<').append(name).append('>');
        for (Object item : list) {
            NameValue pair = (NameValue) item;
            if (pair.children != null) {
                appendElement(xml, pair.name, pair.children);
            } else {
                xml.append('<').append(pair.name).append('>')
                        .append(TextUtils.htmlEncode(pair.value == null ? "" : pair.value))
                        .append("</").append(pair.name).append('>');
            }
        }
        xml.append("</").append(name).append('>');
    }

    /**
     * Writes the request line, the headers that request.info sets and the body in one send.
     * errorCode 1 is a POST.
     */
    static int sendRequest(HttpClient client, HttpRequest request) {
        HeaderInfo info = request.info;
        StringBuilder head = new StringBuilder(request.errorCode == 1 ? "POST " : "GET ")
                .append(request.url).append(" HTTP/1.1\r\n");
        if (info.connection == 1) {
            head.append("Connection: keep-alive\r\n");
        }
        if (info.contentType > 0) {
            String[] types = {null, "text/xml", "image/jpeg", "text/plain", "multipart/form-data"};
            head.append("Content-Type: ").append(types[info.contentType]).append("\r\n");
        }
        if (info.transferEncoding == 1) {
            head.append("Transfer-Encoding: chunked\r\n");
        } else if (request.body != null) {
            head.append("Content-Length: ").append(info.contentLength).append("\r\n");
        }
        byte[] headBytes = head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8);
        int bodyLength = request.body == null || info.transferEncoding == 1 ? 0 : request.body.length;
        byte[] data = new byte[headBytes.length + bodyLength];
        System.arraycopy(headBytes, 0, data, 0, headBytes.length);
        if (bodyLength > 0) {
            System.arraycopy(request.body, 0, data, headBytes.length, bodyLength);
        }
        return client.socketManager.send(client.connection, data, data.length) == 0 ? 0 : -1;
    }

    /**
     * Appends group 0 (the root's children) and one group per element that has children. A body
     * that does not parse leaves group 0 as far as it got.
     */
    static void parseResponse(InputStream in, String cgi, ArrayList groups) {
        ArrayList<NameValue> top = new ArrayList<NameValue>();
        groups.add(top);
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            NameValue parent = null;
            NameValue item = null;
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                    parent = item = new NameValue(parser.getName(), "");
                    top.add(item);
                } else if (event == XmlPullParser.START_TAG && parser.getDepth() == 3) {
                    if (parent.children == null) {
                        parent.children = new ArrayList<NameValue>();
                        parent.value = null;
                        groups.add(parent.children);
                    }
                    item = new NameValue(parser.getName(), "");
                    parent.children.add(item);
                } else if (event == XmlPullParser.TEXT && item != null && item.value != null) {
                    item.value += parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    item = null;
                }
            }
        } catch (Exception e) {
            CgiManager.logMessage(cgi + " reply parse fail: " + e, 0);
        }
    }

    static int findIndex(String name, ArrayList list) {
        for (int i = 0; i < list.size(); i++) {
            if (((NameValue) list.get(i)).name.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    static String getValue(String name, ArrayList list) {
        int index = findIndex(name, list);
        return index == -1 ? null : ((NameValue) list.get(index)).value;
    }

    /**
     * Reads the next chunk of a chunked body into chunk.data; chunk.length is 0 after the last one.
     */
    static int readChunk(HttpClient client, DataChunk chunk) {
        int length = client.receiveChunk(chunk.data, chunk.data.length);
        if (length < 0) {
            return -1;
        }
        chunk.length = length;
        return 0;
    }

    /**
     * Sends one request and reads its reply. Null when the link failed or the status is not 200.
     */
    private CgiHeaderResult exchange(HttpClient client, String cgi, String type, String value, ArrayList body, byte[] replyBuffer) {
        HttpRequest request = new HttpRequest();
        request.url = buildRequest(cgi, type, value, token);
        request.info.connection = 1;
        if (body != null) {
            request.errorCode = 1;
            request.info.contentType = 1;
            request.body = buildBody(cgi, body).getBytes(StandardCharsets.UTF_8);
            request.info.contentLength = request.body.length;
        }
        if (sendRequest(client, request) != 0) {
            return null;
        }
        beginReceive();
        return receiveResult(client, cgi, type, replyBuffer);
    }

    private CgiHeaderResult receiveResult(HttpClient client, String cgi, String type, byte[] replyBuffer) {
        HttpResponse response = new HttpResponse();
        Buffer2 pooled = replyBuffer == null ? bufferPool.acquire() : null;
        response.body = pooled != null ? pooled.getData() : replyBuffer;
        int ret = client.receiveResponse(response);
        CgiHeaderResult result = new CgiHeaderResult();
        if (ret == 0 && response.statusCode == 200) {
            result.hasFile = response.info.transferEncoding == 1;
            if (!result.hasFile && response.info.contentLength > 0) {
                parseResponse(new ByteArrayInputStream(response.body, 0, response.info.contentLength), cgi, result.items);
            } else {
                result.items.add(new ArrayList());
            }
        }
        if (pooled != null) {
            pooled.markFree();
        }
        if (result.items.isEmpty()) {
            CgiManager.logMessage("receive response fail " + cgi + " rval:" + ret + " status:" + response.statusCode, 0);
            return null;
        }
        ArrayList top = (ArrayList) result.items.get(0);
        int index = findIndex("result", top);
        if (index != -1) {
            result.resultCode = Integer.parseInt(((NameValue) top.remove(index)).value.trim());
        }
        index = type == null ? -1 : findIndex(type, top);
        if (index != -1) {
            result.value = ((NameValue) top.get(index)).value;
            result.subValue = index + 1 < top.size() ? ((NameValue) top.get(index + 1)).value : null;
            result.extraValue = index + 2 < top.size() ? ((NameValue) top.get(index + 2)).value : null;
        }
        result.allValues = new Bundle();
        for (Object item : top) {
            result.allValues.putString(((NameValue) item).name, ((NameValue) item).value);
        }
        result.favoriteApList = new ArrayList(result.items.subList(1, result.items.size()));
        return result;
    }

    CgiHeaderResult getConfigValue(String type) {
        return exchange(commandClient, "cgi_cfget", type, null, null, null);
    }

    CgiHeaderResult setConfigValue(String type, String value) {
        return exchange(commandClient, "cgi_cfset", type, value, null, null);
    }

    CgiHeaderResult getState(String type) {
        return exchange(commandClient, "cgi_state", type, null, null, null);
    }

    CgiHeaderResult getAllSettings() {
        return exchange(commandClient, "cgi_allsettings", null, null, null, null);
    }

    CgiHeaderResult execute(HttpClient client, String cgi, String type, String value) {
        return exchange(client, cgi, type, value, null, null);
    }

    /**
     * values are sent in the body under names, paired by position.
     */
    CgiHeaderResult executeWithParams(HttpClient client, String cgi, String type, String value, ArrayList<String> values, ArrayList<String> names) {
        ArrayList<NameValue> body = new ArrayList<NameValue>();
        for (int i = 0; i < names.size() && i < values.size(); i++) {
            body.add(new NameValue(names.get(i), values.get(i)));
        }
        return exchange(client, cgi, type, value, body, null);
    }

    CgiHeaderResult executeWithObject(HttpClient client, String cgi, String type, Object list) {
        return exchange(client, cgi, type, null, (ArrayList) list, null);
    }

    /**
     * Names a camera file on the command channel; the reply is read into buffer.
     */
    CgiHeaderResult executeWithData(String cgi, String path, byte[] buffer) {
        ArrayList<NameValue> body = new ArrayList<NameValue>();
        body.add(new NameValue("file_fullpath", path));
        return exchange(commandClient, cgi, null, null, body, buffer);
    }

    /**
     * Announces an upload of the file source (a File) to the camera, stored there as name.
     */
    CgiHeaderResult initSendData(String type, Object source, String name, int index, int total) {
        ArrayList<NameValue> body = new ArrayList<NameValue>();
        body.add(new NameValue("name", name));
        body.add(new NameValue("size", Long.toString(((File) source).length())));
        body.add(new NameValue("index", Integer.toString(index)));
        body.add(new NameValue("total", Integer.toString(total)));
        return exchange(commandClient, "cgi_senddatainit", type, null, body, null);
    }

    /**
     * Asks for a camera file on the file channel: size bytes from offset, 0 for all of it.
     */
    CgiHeaderResult requestObject(String cgi, String path, long offset, int size) {
        ArrayList<NameValue> body = new ArrayList<NameValue>();
        body.add(new NameValue("file_fullpath", path));
        body.add(new NameValue("offset", Long.toString(offset)));
        body.add(new NameValue("size", Integer.toString(size)));
        return exchange(fileClient, cgi, null, null, body, null);
    }

    ContentList browse(String filter, int start, int count, String sort) {
        ArrayList<NameValue> body = new ArrayList<NameValue>();
        body.add(new NameValue("filter", filter));
        body.add(new NameValue("start_index", Integer.toString(start)));
        body.add(new NameValue("request_count", Integer.toString(count)));
        body.add(new NameValue("sort", sort));
        CgiHeaderResult result = exchange(commandClient, "cgi_browse", null, null, body, null);
        if (result == null || result.resultCode != 0) {
            return null;
        }
        ContentList list = new ContentList();
        list.items = result.favoriteApList;
        return list;
    }

    /**
     * Opens the chunked upload on the file channel; sendDataChunk sends its chunks.
     */
    CgiHeaderResult checkSendFile() {
        HttpRequest request = new HttpRequest();
        request.errorCode = 1;
        request.url = buildRequest("cgi_senddata", null, null, token);
        request.info.connection = 1;
        request.info.transferEncoding = 1;
        return sendRequest(fileClient, request) == 0 ? new CgiHeaderResult() : null;
    }

    /**
     * Sends one upload chunk; the empty chunk ends the body and reads the camera's result.
     */
    int sendDataChunk(DataChunk chunk) {
        byte[] head = (Integer.toHexString(chunk.length) + "\r\n").getBytes(StandardCharsets.US_ASCII);
        byte[] data = new byte[head.length + chunk.length + 2];
        System.arraycopy(head, 0, data, 0, head.length);
        System.arraycopy(chunk.data, 0, data, head.length, chunk.length);
        data[data.length - 2] = '\r';
        data[data.length - 1] = '\n';
        if (fileClient.socketManager.send(fileClient.connection, data, data.length) != 0) {
            return -1;
        }
        if (chunk.length > 0) {
            return 0;
        }
        CgiHeaderResult result = receiveResult(fileClient, "cgi_senddata", null, null);
        return result == null ? -1 : result.resultCode;
    }

    /**
     * Called between sending a request and reading its reply.
     */
    void beginReceive() {
        CgiManager.logMessage("wait reply", 4);
    }

    boolean isClosed() {
        return commandClient == null || !commandClient.isConnected();
    }
}
