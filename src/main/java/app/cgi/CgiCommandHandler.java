/*
 * Runs camera-control commands, each one a numbered message, and turns each into a network
 * exchange with the device through the owner's CgiSession. The msg.what switch picks the command
 * and reads its parameters from the message Bundle. It either calls a session helper or builds the
 * HTTP request by hand on the command client, then fills a CgiResponse with resultCode, type and
 * payload fields. Shared state sits on the CgiManager owner: the current session, the live-view
 * and playback buffer pools, the wait flags and the send-data fields. Connect (1 or 257) must run
 * before any command that reads the owner's session clients. Unless the owner is being destroyed,
 * each message ends with an optional auto-disconnect and a notifyResult carrying msg.what and the
 * response.
 */
package app.cgi;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.pool.Buffer2;
import app.pool.BufferPool;

import net.jalvovia.client.HeaderInfo;
import net.jalvovia.client.HttpClient;
import net.jalvovia.client.HttpRequest;
import net.jalvovia.client.HttpResponse;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

/**
 * Dispatch happens on the Looper given to the constructor, so commands are handled one at a time
 * in arrival order. A blocking socket call or a sleep-wait loop in one case delays every message
 * queued behind it.
 */
final class CgiCommandHandler extends Handler {
    /**
     * The manager that supplies the session, buffer pools, status flags and result callbacks; it
     * is set once in the constructor and never reassigned.
     */
    final CgiManager owner;
    
    CgiCommandHandler(CgiManager manager, Looper loop) {
        // Binding to the given looper makes handleMessage run on that looper's thread rather than
        // the caller's.
        super(loop);
        this.owner = manager;
    }
    
    @Override
    public final void handleMessage(Message msg) {
        // The base Handler implementation is called first; the platform class's version does no
        // work, so this has no effect on the flow below.
        super.handleMessage(msg);
        // While the owner is being destroyed the message is dropped before notifyResult, so a
        // command queued after teardown began gets no reply at all.
        if (this.owner.destroying) {
            return;
        }
        Bundle data = msg.getData();
        // The response starts blank; each case fills only the fields it needs, and a what value
        // with no case reaches notifyResult with the defaults untouched.
        CgiResponse response = new CgiResponse();
        String str = "CgiCommandHandler:";
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(str);
        stringBuilder.append(msg.what);
        // The command number is logged at level 2 before dispatch, e.g. "CgiCommandHandler:9" for
        // an execute request.
        CgiManager.logMessage(stringBuilder.toString(), 2);
        StringBuilder stringBuilder2;
        switch (msg.what) {
            case 1: {
                // Case 1 (connect) builds a fresh session on every call and replaces any earlier
                // one on the owner. The Bundle's socket_Type is read twice: once for the session
                // and again for each openSocket call below.
                this.owner.session = new CgiSession(CgiManager.context, data.getInt("socket_Type"));
                CgiSession cgiSession = this.owner.session;
                String ip = data.getString("ip");
                int commandPort = data.getInt("command_port");
                int dataPort = data.getInt("data_port");
                int eventPort = data.getInt("event_port");
                int fileReceivePort = data.getInt("file_receive_port");
                int timeout = data.getInt("timeout");
                int socketType = data.getInt("socket_Type");
                // All four clients share the session's context and socketServer. They are created
                // before any socket opens, so even a failed connect leaves non-null client objects
                // on the session.
                cgiSession.commandClient = new HttpClient(CgiSession.context, cgiSession.socketServer);
                cgiSession.dataClient = new HttpClient(CgiSession.context, cgiSession.socketServer);
                cgiSession.fileClient = new HttpClient(CgiSession.context, cgiSession.socketServer);
                cgiSession.eventClient = new HttpClient(CgiSession.context, cgiSession.socketServer);
                int connectResult;
                // The || chain short-circuits: the first openSocket that returns nonzero stops the
                // rest. For example, a failed data port means the file and event sockets are never
                // attempted. Each call passes the same ip and port twice.
                if (cgiSession.commandClient.openSocket(ip, commandPort, ip, commandPort, timeout, socketType) != 0
                        || cgiSession.dataClient.openSocket(ip, dataPort, ip, dataPort, timeout, socketType) != 0
                        || cgiSession.fileClient.openSocket(ip, fileReceivePort, ip, fileReceivePort, timeout, socketType) != 0
                        || cgiSession.eventClient.openSocket(ip, eventPort, ip, eventPort, timeout, socketType) != 0) {
                    connectResult = -1;
                } else {
                    // Each channel gets a send setting only after all four sockets are open: the
                    // command, data and file clients receive the session's matching timeout
                    // fields, and the event client receives 0.
                    cgiSession.commandClient.sendBytes(cgiSession.timeout);
                    cgiSession.dataClient.sendBytes(cgiSession.dataTimeout);
                    cgiSession.fileClient.sendBytes(cgiSession.fileTimeout);
                    cgiSession.eventClient.sendBytes(0);
                    connectResult = 0;
                }
                // On failure the switch exits with -1 before startReceivers, so no receivers run
                // and reconnectCount keeps its old value.
                if (connectResult != 0) {
                    response.resultCode = -1;
                    break;
                }
                response.resultCode = 0;
                // A successful connect clears the reconnect counter and starts the receivers. It
                // then sends an extra 12288 notification with an empty response, ahead of the
                // normal notifyResult for what 1 at the end.
                this.owner.reconnectCount = 0;
                this.owner.startReceivers();
                this.owner.notifyResult(12288, new CgiResponse());
                break;
            }
            case 2: {
                // Case 2 (disconnect) closes all four clients in turn, then lets the owner close
                // the connection and sets the disconnected flag. It needs a session left by an
                // earlier connect.
                CgiSession cgiSession = this.owner.session;
                cgiSession.commandClient.closeSocket();
                cgiSession.dataClient.closeSocket();
                cgiSession.fileClient.closeSocket();
                cgiSession.eventClient.closeSocket();
                this.owner.closeConnection();
                response.resultCode = 0;
                this.owner.disconnected = true;
                break;
            }
            case 3: {
                CgiHeaderResult result3;
                // Case 3: a non-null "value" string makes this a set through setConfigValue;
                // otherwise getConfigValue reads the current setting named by "type".
                if (data.getString("value") != null) {
                    result3 = this.owner.session.setConfigValue(data.getString("type"), data.getString("value"));
                } else {
                    result3 = this.owner.session.getConfigValue(data.getString("type"));
                }
                // This three-way outcome repeats in most cases. A null result maps to -22, a
                // nonzero device resultCode is passed through unchanged, and zero fills the
                // payload. Every path records the requested type.
                if (result3 == null) {
                    CgiManager.logMessage("CGI config get null", 0);
                    response.resultCode = -22;
                    response.type = data.getString("type");
                } else if (result3.resultCode != 0) {
                    CgiManager.logMessage("CGI config get fail", 1);
                    response.resultCode = result3.resultCode;
                    response.type = data.getString("type");
                } else {
                    CgiManager.logMessage("CGI config get success", 3);
                    stringBuilder2 = new StringBuilder();
                    stringBuilder2.append("Config get result:");
                    stringBuilder2.append(result3.resultCode);
                    CgiManager.logMessage(stringBuilder2.toString(), 3);
                    stringBuilder2 = new StringBuilder();
                    stringBuilder2.append("Config get config value:");
                    stringBuilder2.append(result3.value);
                    CgiManager.logMessage(stringBuilder2.toString(), 2);
                    stringBuilder2 = new StringBuilder();
                    stringBuilder2.append("Config get result:");
                    stringBuilder2.append(result3.resultCode);
                    CgiManager.logMessage(stringBuilder2.toString(), 3);
                    stringBuilder2 = new StringBuilder();
                    stringBuilder2.append("Config get config value:");
                    stringBuilder2.append(result3.value);
                    CgiManager.logMessage(stringBuilder2.toString(), 2);
                    response.resultCode = 0;
                    response.type = data.getString("type");
                    // text1 carries the single value for the requested key, and bundle carries
                    // every value the session parsed from the reply.
                    response.text1 = result3.value;
                    response.bundle = result3.allValues;
                    // The condition is negated. For cf_remain_number, cf_remain_time and
                    // cf_selftimer the else branch copies subValue into text2. cf_acceleration
                    // also gets subValue plus extraValue. The favourite AP list is copied into a
                    // new ArrayList so the response holds its own list object.
                    if (!response.type.equals("cf_remain_number") && !response.type.equals("cf_remain_time") && !response.type.equals("cf_selftimer")) {
                        if (response.type.equals("cf_acceleration")) {
                            response.text2 = result3.subValue;
                            response.extraValue = result3.extraValue;
                        } else if (response.type.equals("cf_favorite_ap_list")) {
                            response.apList = new ArrayList(result3.favoriteApList);
                        }
                    } else {
                        response.text2 = result3.subValue;
                    }
                }
                break;
            }
            case 4: {
                // Case 4 sets a config value. Unlike case 3, "value" here is a string list, and
                // the branches index into it.
                CgiManager.logMessage("Config set type:" + data.getString("type"), 3);
                CgiSession cgiSession = this.owner.session;
                String type = data.getString("type");
                // The list must be non-null. Every branch except the msg.obj one reads element 0,
                // and cf_selftimer also reads element 1.
                ArrayList<String> values = data.getStringArrayList("value");
                Object obj = msg.obj;
                new CgiHeaderResult();
                CgiManager.logMessage("CGI_ConfigSet--type:" + type, 3);
                CgiHeaderResult result;
                // cf_selftimer is built by hand instead of through execute, because it posts two
                // named fields in the request body.
                if ("cf_selftimer".equals(type)) {
                    CgiManager.logMessage("go with CGI_CommandForSelftimer", 3);
                    HttpClient client = cgiSession.commandClient;
                    // Element 0 is the timer value and element 1 the total. They are added to the
                    // body as total first, then value.
                    String selftimerValue = values.get(0);
                    String selftimerTotal = values.get(1);
                    result = new CgiHeaderResult();
                    // The URL is built with no value argument, so the parameters travel only in
                    // the body assembled below.
                    String url = CgiSession.buildRequest("cgi_cfset", type, null, cgiSession.token);
                    HttpRequest request = new HttpRequest();
                    request.reset();
                    // errorCode, connection and contentType are all set to 1, the same settings
                    // the hand-built requests in case 13 use.
                    request.errorCode = 1;
                    request.url = url;
                    HeaderInfo info = request.info;
                    info.connection = 1;
                    info.contentType = 1;
                    ArrayList nameList = new ArrayList();
                    nameList.add(new NameValue("selftimer_total", selftimerTotal));
                    nameList.add(new NameValue("selftimer_value", selftimerValue));
                    String contentBody = CgiSession.buildBody("cgi_cfset", nameList);
                    // If buildBody returns null, the body stays as reset() left it and
                    // contentLength is never set.
                    if (contentBody != null) {
                        request.body = contentBody.getBytes();
                        request.info.contentLength = request.body.length;
                    }
                    // A return of 0 from sendRequest means the request went out; beginReceive is
                    // then called on the session before reading the reply.
                    if (CgiSession.sendRequest(client, request) == 0) {
                        cgiSession.beginReceive();
                        HttpResponse receiveResponse = new HttpResponse();
                        receiveResponse.reset();
                        // The reply body points at a pooled buffer instead of a new array, and
                        // receiveResponse writes into that buffer.
                        Buffer2 acquire = cgiSession.bufferPool.acquire();
                        receiveResponse.body = acquire.getData();
                        int receiveResult = client.receiveResponse(receiveResponse);
                        // Only a -1 receive code is logged here; any other nonzero code falls
                        // through silently to a null result.
                        if (receiveResult == -1) {
                            CgiManager.logMessage("receive response fail mode:cgi_cfsettype:" + type, 0);
                        }
                        // The reply counts only when the receive returns 0 and the status is 200.
                        // A zero contentLength skips parsing and keeps the freshly built result.
                        if (receiveResult == 0 && receiveResponse.statusCode == 200) {
                            if (receiveResponse.info.contentLength > 0) {
                                // Only the first contentLength bytes of the pooled buffer are
                                // parsed, so bytes past the reply's own length are ignored.
                                CgiSession.parseResponse(new ByteArrayInputStream(receiveResponse.body, 0, receiveResponse.info.contentLength), "cgi_cfset", result.items);
                                // The "result" entry in the first parsed group becomes resultCode
                                // and is then removed. For example, a group [result=0,
                                // cf_selftimer=5] gives resultCode 0 and leaves [cf_selftimer=5]
                                // for getValue below.
                                int index = CgiSession.findIndex("result", (ArrayList) result.items.get(0));
                                if (index != -1) {
                                    result.resultCode = Integer.parseInt(((NameValue) ((ArrayList) result.items.get(0)).get(index)).value);
                                    ((ArrayList) result.items.get(0)).remove(index);
                                }
                            }
                            // The pooled buffer is marked free only on this 200 path, after
                            // parsing has finished with its bytes.
                            acquire.markFree();
                        } else {
                            result = null;
                        }
                    } else {
                        result = null;
                    }
                } else if (!type.equals("cf2_mode_switch") && !type.equals("cf_video_category")
                        && !type.equals("cf_nth_stream_enable")
                        && !type.equals("cf_trigger_box_filter")) {
                    ArrayList names = null;
                    // Registering a favourite AP puts "group" first in the name list. Removing one
                    // starts with an empty list. Both then get the same four trailing names.
                    if (type.equals("cf_regist_favorite_wifi_ap")) {
                        names = new ArrayList();
                        names.add("group");
                    } else if (type.equals("cf_remove_favorite_wifi_ap")) {
                        names = new ArrayList();
                    }
                    // Any other type sends only the first string value through the plain execute
                    // call.
                    if (names == null) {
                        result = cgiSession.execute(cgiSession.commandClient, "cgi_cfset", type, values.get(0));
                    } else {
                        names.add("SSID");
                        names.add("password");
                        names.add("encryption_type");
                        names.add("mac_address");
                        result = cgiSession.executeWithParams(cgiSession.commandClient, "cgi_cfset", type, null, values, names);
                    }
                } else {
                    result = cgiSession.executeWithObject(cgiSession.commandClient, "cgi_cfset", type, obj);
                }
                if (result != null) {
                    // Whichever branch ran, the reply value is taken from the first parsed group
                    // under the type's own key, e.g. the cf_selftimer entry for a selftimer set.
                    result.value = CgiSession.getValue(type, (ArrayList) result.items.get(0));
                }
                if (result == null) {
                    CgiManager.logMessage("CGI config set null", 0);
                    response.resultCode = -22;
                    response.type = data.getString("type");
                } else if (result.resultCode != 0) {
                    CgiManager.logMessage("CGI config set fail", 1);
                    response.resultCode = result.resultCode;
                    response.type = data.getString("type");
                } else {
                    CgiManager.logMessage("Config set result:" + result.resultCode, 3);
                    response.resultCode = 0;
                    response.type = data.getString("type");
                    response.text1 = result.value;
                    response.bundle = result.allValues;
                }
                break;
            }
            case 6: {
                // Case 6 reads a state. resultCode starts at -22, so a null result reports -22,
                // while a device failure replaces it with the device's code.
                int resultCode = -22;
                CgiHeaderResult result = this.owner.session.getState(data.getString("type"));
                if (result == null) {
                    CgiManager.logMessage("CGI state get null", 0);
                } else {
                    if (result.resultCode == 0) {
                        CgiManager.logMessage("CGI state get success", 3);
                        response.resultCode = 0;
                        response.type = data.getString("type");
                        response.text1 = result.value;
                        response.bundle = result.allValues;
                        // Success breaks out here and skips the shared tail below. The tail sets
                        // text1 to an empty string, so receivers see "" rather than null on either
                        // failure.
                        break;
                    }
                    CgiManager.logMessage("CGI state get fail", 1);
                    resultCode = result.resultCode;
                }
                response.resultCode = resultCode;
                response.type = data.getString("type");
                response.text1 = "";
                break;
            }
            case 7: {
                // Case 7 starts live view. The init flag is cleared before the push starts, so the
                // wait loop below ends only when the flag is set again after this request or when
                // the wait times out.
                this.owner.liveViewInitialized = false;
                // Any earlier live-view pool is released and dropped before a new one is built
                // from the Bundle's buffer_number and buffer_size.
                if (this.owner.liveViewPool != null) {
                    this.owner.liveViewPool.release();
                    this.owner.liveViewPool = null;
                }
                this.owner.liveViewPool = new BufferPool(data.getInt("buffer_number"), data.getInt("buffer_size"));
                CgiSession cgiSession = this.owner.session;
                // The start-push command goes out first, and its result is checked only after the
                // init wait.
                CgiHeaderResult result = cgiSession.execute(cgiSession.commandClient, "cgi_startspush", null, null);
                CgiManager.logMessage("CGI_StartSpush!", 3);
                // The loop polls every 5 ms and compares elapsed milliseconds with
                // session.timeout. For example, a timeout of 3000 allows about 600 polls before
                // giving up.
                long currentTimeMillis = System.currentTimeMillis();
                int i = 0;
                // wait until the live view stream reports that it is initialised
                while (!this.owner.liveViewInitialized) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        // An interrupt is only printed; the loop keeps waiting, so interrupting
                        // the thread does not cut the wait short.
                        e.printStackTrace();
                    }
                    if (System.currentTimeMillis() - currentTimeMillis > this.owner.session.timeout) {
                        CgiManager.logMessage("CGI_CMD_START_LIVEVIEW wait init timeout!", 1);
                        // i records that the wait timed out, as opposed to the flag being set.
                        i = 1;
                        break;
                    }
                }
                // A timeout is reported as -22, the same as no reply, even when the device
                // accepted the start-push command.
                if (result == null || i != 0) {
                    response.resultCode = -22;
                    CgiManager.logMessage("RESULT_NETWORK_FAIL_CONNECTION_LOST in CGI_StartSpush!", 3);
                } else if (result.resultCode != 0) {
                    response.resultCode = result.resultCode;
                    stringBuilder2 = new StringBuilder();
                    stringBuilder2.append("CGI_StartSpush Fail:");
                    stringBuilder2.append(result.resultCode);
                    CgiManager.logMessage(stringBuilder2.toString(), 3);
                } else {
                    // liveViewStarted is set only when the reply succeeded and init was observed
                    // in time.
                    this.owner.liveViewStarted = true;
                    response.resultCode = 0;
                    CgiManager.logMessage("CGI_StartSpush Success!", 3);
                }
                break;
            }
            case 8: {
                CgiSession cgiSession = this.owner.session;
                // Case 8 only sends stop-push and maps the reply. It leaves liveViewPool and the
                // live-view flags untouched.
                CgiHeaderResult result = cgiSession.execute(cgiSession.commandClient, "cgi_stpspush", null, null);
                if (result == null) {
                    response.resultCode = -22;
                } else if (result.resultCode != 0) {
                    response.resultCode = result.resultCode;
                } else {
                    response.resultCode = 0;
                }
                break;
            }
            case 9: {
                CgiSession cgiSession = this.owner.session;
                // Case 9 runs an execute command, and str is reused to hold its type. Each named
                // type below pairs the string values with a fixed list of parameter names.
                str = data.getString("type");
                ArrayList<String> values = data.getStringArrayList("value");
                new CgiHeaderResult();
                CgiHeaderResult result3;
                ArrayList names;
                if ("e_playvideo_start".equals(str)) {
                    names = new ArrayList();
                    names.add("file_fullpath");
                    names.add("start_time");
                    names.add("end_time");
                    result3 = cgiSession.executeWithParams(cgiSession.commandClient, "cgi_exec", str, null, values, names);
                } else if ("e_video_cut_and_merge".equals(str)) {
                    names = new ArrayList();
                    names.add("file_fullpath");
                    names.add("total_segment");
                    names.add("segment_duration");
                    result3 = cgiSession.executeWithParams(cgiSession.commandClient, "cgi_exec", str, null, values, names);
                } else if ("e_connect_wifi_ap".equals(str) || "e_connect_ap_preparation".equals(str)) {
                    names = new ArrayList();
                    // For e_connect_wifi_ap and e_connect_ap_preparation, a value count of exactly
                    // 3 leaves out "group". Any other count puts "group" first, e.g. five values
                    // give group, SSID, password, encryption_type, mac_address.
                    if (values.size() != 3) {
                        names.add("group");
                    }
                    names.add("SSID");
                    names.add("password");
                    names.add("encryption_type");
                    names.add("mac_address");
                    result3 = cgiSession.executeWithParams(cgiSession.commandClient, "cgi_exec", str, null, values, names);
                } else if ("e_specific_liveview".equals(str)) {
                    names = new ArrayList();
                    names.add("type");
                    names.add("execute");
                    result3 = cgiSession.executeWithParams(cgiSession.commandClient, "cgi_exec", str, null, values, names);
                } else if ("e_wifi_direct".equals(str)) {
                    names = new ArrayList();
                    names.add("execute");
                    result3 = cgiSession.executeWithParams(cgiSession.commandClient, "cgi_exec", str, null, values, names);
                } else if ("e_wifi_enable".equals(str)) {
                    names = new ArrayList();
                    names.add("wifi_mode");
                    // e_wifi_enable adds "ap_selection" only when two values are given. Its first
                    // value is also passed as the command value.
                    if (values.size() == 2) {
                        names.add("ap_selection");
                    }
                    result3 = cgiSession.executeWithParams(cgiSession.commandClient, "cgi_exec", str, values.get(0), values, names);
                } else {
                    // Types with no name list send only the first value through plain execute.
                    result3 = cgiSession.execute(cgiSession.commandClient, "cgi_exec", str, values.get(0));
                }
                if (result3 != null) {
                    // The reply value is read from the first parsed group under the exec type's
                    // key.
                    result3.value = CgiSession.getValue(str, (ArrayList) result3.items.get(0));
                }
                if (result3 == null) {
                    CgiManager.logMessage("CGI execute get null", 0);
                    response.resultCode = -22;
                    response.type = data.getString("type");
                } else if (result3.resultCode != 0) {
                    CgiManager.logMessage("CGI execute get fail", 1);
                    response.resultCode = result3.resultCode;
                    response.type = data.getString("type");
                } else {
                    CgiManager.logMessage("CGI execute get success", 3);
                    response.resultCode = 0;
                    response.type = data.getString("type");
                    response.text1 = result3.value;
                    // A successful e_playvideo_start hands a new empty Bundle to
                    // owner.onPlayVideoStart.
                    if (response.type.equals("e_playvideo_start")) {
                        Bundle newData = new Bundle();
                        this.owner.onPlayVideoStart(newData);
                    }
                }
                break;
            }
            case 10: {
                // Case 10 browses content with a fixed "*" filter and "none" argument, and pages
                // by start_index and request_count. A null list reports -1 here, not the -22 other
                // cases use.
                ContentList contentList = this.owner.session.browse("*", data.getInt("start_index"), data.getInt("request_count"), "none");
                if (contentList == null) {
                    CgiManager.logMessage("CGI browse null", 0);
                    response.resultCode = -1;
                    response.type = "cgi_browse";
                    break;
                }
                CgiManager.logMessage("CGI browse success", 3);
                response.resultCode = 0;
                response.type = "cgi_browse";
                response.contentList = contentList;
                break;
            }
            case 11: {
                CgiManager.logMessage("CGI_FILE_DELETE_OBJECT", 4);
                CgiSession cgiSession = this.owner.session;
                // Case 11 deletes an object. A pooled buffer is borrowed for the exchange and
                // marked free right after, whatever the outcome.
                String filePath = data.getString("file_fullpath");
                Buffer2 acquire = cgiSession.bufferPool.acquire();
                byte[] buffer = acquire.getData();
                acquire.getData();
                CgiHeaderResult result3 = cgiSession.executeWithData("cgi_destroyObject", filePath, buffer);
                acquire.markFree();
                if (result3 == null) {
                    CgiManager.logMessage("CGI delete object null", 0);
                    response.resultCode = -22;
                } else if (result3.resultCode != 0) {
                    CgiManager.logMessage("CGI delete object fail", 1);
                    response.resultCode = result3.resultCode;
                } else {
                    CgiManager.logMessage("CGI delete object success", 3);
                    response.resultCode = 0;
                }
                response.type = "cgi_destroyObject";
                break;
            }
            case 12: {
                CgiManager.logMessage("CGI_CMD_GET_OBJECT_CANCEL", 4);
                CgiSession cgiSession = this.owner.session;
                // Case 12 cancels an object transfer. The path to cancel comes from
                // owner.pendingMessage rather than the Bundle, while the response type still comes
                // from the Bundle.
                str = this.owner.pendingMessage;
                Buffer2 acquire = cgiSession.bufferPool.acquire();
                byte[] buffer = acquire.getData();
                acquire.getData();
                CgiHeaderResult result = cgiSession.executeWithData("cgi_cancelSendingObject", str, buffer);
                acquire.markFree();
                if (result == null) {
                    CgiManager.logMessage("CGI cancel object null", 0);
                    response.resultCode = -22;
                } else if (result.resultCode != 0) {
                    CgiManager.logMessage("CGI cancel object fail", 1);
                    response.resultCode = result.resultCode;
                } else {
                    CgiManager.logMessage("CGI cancel object success", 3);
                    response.resultCode = 0;
                }
                response.type = data.getString("type");
                break;
            }
            case 13: {
                DeviceInfo deviceInfo;
                // Case 13: when a type is given, only i_wifi_direct is handled, and any other
                // non-null type yields null and -22. When no type is given, the app's own details
                // are sent to the device.
                if (data.getString("type") != null) {
                    if (data.getString("type").equals("i_wifi_direct")) {
                        CgiSession cgiSession = this.owner.session;
                        String type = data.getString("type");
                        // The Bundle keys MacAddress and Ip differ from the body names mac_address
                        // and ip written below.
                        String macAddress = data.getString("MacAddress");
                        String ip = data.getString("Ip");
                        deviceInfo = new DeviceInfo();
                        ArrayList arrayList2 = new ArrayList();
                        String url = CgiSession.buildRequest("cgi_information", type, null, cgiSession.token);
                        HttpRequest request = new HttpRequest();
                        request.reset();
                        request.errorCode = 1;
                        request.url = url;
                        HeaderInfo info = request.info;
                        info.connection = 1;
                        info.contentType = 1;
                        ArrayList nameList = new ArrayList();
                        nameList.add(new NameValue("mac_address", macAddress));
                        nameList.add(new NameValue("ip", ip));
                        String contentBody = CgiSession.buildBody("cgi_information", nameList);
                        if (contentBody != null) {
                            request.body = contentBody.getBytes();
                            request.info.contentLength = request.body.length;
                        }
                        if (CgiSession.sendRequest(cgiSession.commandClient, request) == 0) {
                            cgiSession.beginReceive();
                            HttpResponse receiveResponse = new HttpResponse();
                            receiveResponse.reset();
                            Buffer2 acquire = cgiSession.bufferPool.acquire();
                            receiveResponse.body = acquire.getData();
                            if (cgiSession.commandClient.receiveResponse(receiveResponse) == 0 && receiveResponse.statusCode == 200) {
                                if (receiveResponse.info.contentLength > 0) {
                                    // The reply is parsed under the i_wifi_direct label. An empty
                                    // parse discards the DeviceInfo, and otherwise only macAddress
                                    // is filled from the first group.
                                    CgiSession.parseResponse(new ByteArrayInputStream(receiveResponse.body, 0, receiveResponse.info.contentLength), "i_wifi_direct", arrayList2);
                                    if (arrayList2.size() <= 0) {
                                        deviceInfo = null;
                                    } else {
                                        deviceInfo.macAddress = CgiSession.getValue("mac_address", (ArrayList) arrayList2.get(0));
                                    }
                                }
                                // The buffer is freed and the result logged only when deviceInfo
                                // is still non-null at this point.
                                if (deviceInfo != null) {
                                    acquire.markFree();
                                    CgiManager.logMessage("result mac_address: " + deviceInfo.macAddress, 2);
                                }
                            } else {
                                deviceInfo = null;
                            }
                        } else {
                            deviceInfo = null;
                        }
                    } else {
                        deviceInfo = null;
                    }
                } else {
                    // With no type, the body identifies the app to the device: development flag,
                    // OS version, app version and guid, plus optional udid and picocam.
                    CgiSession cgiSession = this.owner.session;
                    String development = data.getString("development");
                    String osVersion = data.getString("os_version");
                    String appVersion = data.getString("app_version");
                    String guid = data.getString("guid");
                    String udid = data.getString("udid");
                    String picocam = data.getString("picocam");
                    deviceInfo = new DeviceInfo();
                    ArrayList parsed = new ArrayList();
                    String url = CgiSession.buildRequest("cgi_information", null, null, cgiSession.token);
                    HttpRequest request = new HttpRequest();
                    request.reset();
                    request.errorCode = 1;
                    request.url = url;
                    HeaderInfo info = request.info;
                    info.connection = 1;
                    info.contentType = 1;
                    ArrayList nameList = new ArrayList();
                    nameList.add(new NameValue("development", development));
                    nameList.add(new NameValue("osversion", osVersion));
                    nameList.add(new NameValue("appversion", appVersion));
                    nameList.add(new NameValue("guid", guid));
                    // udid and picocam are left out of the body when absent. The first four fields
                    // are always added.
                    if (udid != null) {
                        nameList.add(new NameValue("udid", udid));
                    }
                    if (picocam != null) {
                        nameList.add(new NameValue("picocam", picocam));
                    }
                    String contentBody = CgiSession.buildBody("cgi_information", nameList);
                    if (contentBody != null) {
                        request.body = contentBody.getBytes();
                        request.info.contentLength = request.body.length;
                    }
                    if (CgiSession.sendRequest(cgiSession.commandClient, request) == 0) {
                        cgiSession.beginReceive();
                        HttpResponse receiveResponse = new HttpResponse();
                        receiveResponse.reset();
                        Buffer2 acquire = cgiSession.bufferPool.acquire();
                        receiveResponse.body = acquire.getData();
                        int receiveResponse2 = cgiSession.commandClient.receiveResponse(receiveResponse);
                        // A receive code of -3 is treated as a device without this session
                        // support. It is reported as success with the fixed name
                        // Not_Support_BLE_Session and an empty version and GUID.
                        if (receiveResponse2 == -3) {
                            deviceInfo.dscName = "Not_Support_BLE_Session";
                            deviceInfo.dscVersion = "";
                            deviceInfo.dscGuid = "";
                            acquire.markFree();
                        } else if (receiveResponse2 != 0 || receiveResponse.statusCode != 200) {
                            CgiManager.logMessage("receive response fail mode:cgi_information", 0);
                            deviceInfo = null;
                        } else {
                            // With a zero contentLength, parsing is skipped and the empty
                            // DeviceInfo is still reported as success.
                            if (receiveResponse.info.contentLength > 0) {
                                CgiSession.parseResponse(new ByteArrayInputStream(receiveResponse.body, 0, receiveResponse.info.contentLength), "cgi_information", parsed);
                                if (parsed.size() <= 0) {
                                    deviceInfo = null;
                                } else {
                                    deviceInfo.dscName = CgiSession.getValue("dscname", (ArrayList) parsed.get(0));
                                    deviceInfo.dscVersion = CgiSession.getValue("dscversion", (ArrayList) parsed.get(0));
                                    deviceInfo.dscGuid = CgiSession.getValue("dscguid", (ArrayList) parsed.get(0));
                                }
                            }
                            if (deviceInfo != null) {
                                acquire.markFree();
                                CgiManager.logMessage("result dscName: " + deviceInfo.dscName, 2);
                                CgiManager.logMessage("result dscVersion: " + deviceInfo.dscVersion, 2);
                                CgiManager.logMessage("result dscGUID: " + deviceInfo.dscGuid, 2);
                            }
                        }
                    } else {
                        deviceInfo = null;
                    }
                }
                // In the no-type branch, data.getString("type") is null, so the response type
                // stays null there.
                if (deviceInfo == null) {
                    CgiManager.logMessage("CGI Change Information null", 0);
                    response.resultCode = -22;
                    response.type = data.getString("type");
                } else {
                    CgiManager.logMessage("CGI Change Information success", 3);
                    response.resultCode = 0;
                    response.type = data.getString("type");
                    response.deviceInfo = deviceInfo;
                }
                break;
            }
            case 14: {
                // Case 14 starts sending a file. filePath and fileName are joined with no
                // separator, so filePath must end with one, e.g. "/sdcard/DCIM/" + "a.jpg".
                this.owner.setSendFilePath(data.getString("filePath") + data.getString("fileName"));
                // prepareSendData must run before initSendData, because initSendData reads
                // owner.sendDataSource, which is prepared here.
                this.owner.prepareSendData();
                // fileIndex and totalNumber come from the Bundle here; cases 18 and 23 pass 0 for
                // both.
                CgiHeaderResult result3 = this.owner.session.initSendData(data.getString("type"), this.owner.sendDataSource, data.getString("fileName"), data.getInt("fileIndex"), data.getInt("totalNumber"));
                if (result3 == null) {
                    CgiManager.logMessage("CGI MAIN: send data init fail", 0);
                    response.resultCode = -22;
                    response.type = data.getString("type");
                } else if (result3.resultCode != 0) {
                    CgiManager.logMessage("CGI send data init fail", 1);
                    response.resultCode = result3.resultCode;
                    response.type = data.getString("type");
                } else {
                    CgiManager.logMessage("CGI MAIN: send data init result:" + result3.resultCode, 3);
                    response.resultCode = 0;
                    response.type = data.getString("type");
                    response.text1 = result3.value;
                    // On success, the static requestReceiveFile is called with the path and name
                    // still separate, not joined.
                    CgiManager.requestReceiveFile(this.owner, data.getString("filePath"), data.getString("fileName"));
                }
                break;
            }
            case 15: {
                CgiSession cgiSession = this.owner.session;
                // Case 15 cancels a data send. sendDataCanceled is set whatever the reply, even
                // when no reply arrived.
                CgiHeaderResult result2 = cgiSession.execute(cgiSession.commandClient, "cgi_cancelsendingdata", null, null);
                this.owner.sendDataCanceled = true;
                if (result2 == null) {
                    CgiManager.logMessage("CGI MAIN: send data cancel fail", 0);
                    response.resultCode = -22;
                } else if (result2.resultCode != 0) {
                    CgiManager.logMessage("CGI send data cancel fail", 1);
                    response.resultCode = result2.resultCode;
                } else {
                    CgiManager.logMessage("CGI MAIN: send data cancel result:" + result2.resultCode, 3);
                    response.resultCode = 0;
                }
                response.type = "cgi_cancelsendingdata";
                break;
            }
            case 16: {
                // wait until a previous playback has finished
                while (this.owner.playVideoBusy) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                }
                if (this.owner.playVideoPool != null) {
                    this.owner.playVideoPool.release();
                    this.owner.playVideoPool = null;
                }
                // Unlike case 7, the playback pool uses fixed arguments 8 and 524288 instead of
                // sizes from the Bundle.
                this.owner.playVideoPool = new BufferPool(8, 524288);
                long currentTimeMillis2 = System.currentTimeMillis();
                // The init wait is bounded by session.timeout, but a timeout is only logged; the
                // case still reports success.
                while (!this.owner.playVideoInitialized) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e3) {
                        e3.printStackTrace();
                    }
                    if (System.currentTimeMillis() - currentTimeMillis2 > this.owner.session.timeout) {
                        CgiManager.logMessage("CGI_CMD_START_PLAYVIDEO wait init timeout!", 1);
                        break;
                    }
                }
                // The busy flag and the 4098 notification are set after the wait, whether or not
                // init was observed.
                this.owner.playVideoBusy = true;
                this.owner.notifyResult(4098, new CgiResponse());
                response.resultCode = 0;
                break;
            }
            case 18: {
                // Case 18 follows case 14 but passes 0 for index and total. On success it forwards
                // the original Bundle to the owner as message 8217.
                this.owner.setSendFilePath(data.getString("filePath") + data.getString("fileName"));
                this.owner.prepareSendData();
                CgiHeaderResult result3 = this.owner.session.initSendData(data.getString("type"), this.owner.sendDataSource, data.getString("fileName"), 0, 0);
                if (result3 == null) {
                    CgiManager.logMessage("CGI MAIN: send data init fail", 0);
                    response.resultCode = -22;
                    response.type = data.getString("type");
                } else if (result3.resultCode != 0) {
                    CgiManager.logMessage("CGI send data init fail", 1);
                    response.resultCode = result3.resultCode;
                    response.type = data.getString("type");
                } else {
                    CgiManager.logMessage("CGI MAIN: send data init result:" + result3.resultCode, 3);
                    response.resultCode = 0;
                    response.type = data.getString("type");
                    response.text1 = result3.value;
                    this.owner.sendFileReceiveMessage(8217, data);
                }
                break;
            }
            case 20: {
                // Case 20 fetches every setting in one request and returns them only through
                // bundle; text1 stays unset.
                CgiHeaderResult result3 = this.owner.session.getAllSettings();
                if (result3 == null) {
                    CgiManager.logMessage("CGI all settings get null", 0);
                    response.resultCode = -22;
                    response.type = data.getString("type");
                } else if (result3.resultCode != 0) {
                    CgiManager.logMessage("CGI get all settings fail", 1);
                    response.resultCode = result3.resultCode;
                    response.type = data.getString("type");
                } else {
                    CgiManager.logMessage("CGI get all settings success", 3);
                    stringBuilder2 = new StringBuilder();
                    stringBuilder2.append("Config get result:");
                    stringBuilder2.append(result3.resultCode);
                    CgiManager.logMessage(stringBuilder2.toString(), 3);
                    stringBuilder2 = new StringBuilder();
                    stringBuilder2.append("Config get config value:");
                    stringBuilder2.append(result3.value);
                    CgiManager.logMessage(stringBuilder2.toString(), 2);
                    response.resultCode = 0;
                    response.type = data.getString("type");
                    response.bundle = result3.allValues;
                }
                break;
            }
            case 21: {
                CgiSession cgiSession = this.owner.session;
                new CgiHeaderResult();
                // Case 21 reads Wi-Fi info from the first parsed group: the SSID goes into value
                // and text1, the IP address into subValue and text2.
                CgiHeaderResult result3 = cgiSession.execute(cgiSession.commandClient, "cgi_wifi_info", null, null);
                if (result3 != null) {
                    CgiManager.logMessage("get cgi_wifi_info", 4);
                    result3.value = CgiSession.getValue("w_ssid", (ArrayList) result3.items.get(0));
                    result3.subValue = CgiSession.getValue("w_ip_address", (ArrayList) result3.items.get(0));
                }
                if (result3 == null) {
                    CgiManager.logMessage("CGI wifi info get null", 0);
                    response.resultCode = -22;
                    response.type = data.getString("type");
                } else if (result3.resultCode != 0) {
                    CgiManager.logMessage("CGI get wifi info fail", 1);
                    response.resultCode = result3.resultCode;
                    response.type = data.getString("type");
                } else {
                    CgiManager.logMessage("CGI get wifi info success", 3);
                    stringBuilder2 = new StringBuilder();
                    stringBuilder2.append("Config get config value:");
                    stringBuilder2.append(result3.value);
                    CgiManager.logMessage(stringBuilder2.toString(), 2);
                    response.resultCode = 0;
                    response.type = data.getString("type");
                    response.text1 = result3.value;
                    response.text2 = result3.subValue;
                }
                break;
            }
            case 22: {
                CgiSession cgiSession = this.owner.session;
                // Case 22 is a ping that reports only the result code and leaves response.type
                // unset.
                CgiHeaderResult result3 = cgiSession.execute(cgiSession.commandClient, "cgi_pingpong", null, null);
                if (result3 == null) {
                    CgiManager.logMessage("CGI ping pong null", 0);
                    response.resultCode = -22;
                } else if (result3.resultCode != 0) {
                    CgiManager.logMessage("CGI ping pong fail", 1);
                    response.resultCode = result3.resultCode;
                } else {
                    CgiManager.logMessage("CGI ping pong success", 3);
                    response.resultCode = 0;
                }
                break;
            }
            case 23: {
                this.owner.setSendFilePath(data.getString("filePath") + data.getString("fileName"));
                this.owner.prepareSendData();
                // Case 23 follows case 18, except that the remote name comes from
                // TargetFileFullPath. On success it forwards the Bundle as message 8222.
                CgiHeaderResult result3 = this.owner.session.initSendData(data.getString("type"), this.owner.sendDataSource, data.getString("TargetFileFullPath"), 0, 0);
                if (result3 == null) {
                    CgiManager.logMessage("CGI MAIN: send data init fail", 0);
                    response.resultCode = -22;
                    response.type = data.getString("type");
                } else if (result3.resultCode != 0) {
                    CgiManager.logMessage("CGI send data init fail", 1);
                    response.resultCode = result3.resultCode;
                    response.type = data.getString("type");
                } else {
                    CgiManager.logMessage("CGI MAIN: send data init result:" + result3.resultCode, 3);
                    response.resultCode = 0;
                    response.type = data.getString("type");
                    response.text1 = result3.value;
                    this.owner.sendFileReceiveMessage(8222, data);
                }
                break;
            }
            case 257: {
                // Case 257 is the MAC-addressed connect. Its session uses socket type 1 and gets
                // the owner's sessionCallback, which case 1 does not set here.
                this.owner.session = new CgiSession(CgiManager.context, 1);
                this.owner.session.callback = this.owner.sessionCallback;
                CgiSession cgiSession = this.owner.session;
                String macAddress = data.getString("MAC_Address");
                int timeout = data.getInt("timeout");
                int connectResult;
                // Only command and event clients are created. Both are addressed by MAC with a
                // null ip and port -1, using channel numbers 10000 and 50000 and socket types 1
                // and 2.
                if ((cgiSession.commandClient = new HttpClient(CgiSession.context, cgiSession.socketServer))
                        .openSocket(null, -1, macAddress, 10000, timeout, 1) == 0) {
                    cgiSession.commandClient.sendBytes(cgiSession.timeout);
                    // The event client is created and opened only after the command client opened
                    // and received its timeout. A failure at either step gives -1.
                    if ((cgiSession.eventClient = new HttpClient(CgiSession.context, cgiSession.socketServer))
                            .openSocket(null, -1, macAddress, 50000, timeout, 2) == 0) {
                        cgiSession.eventClient.sendBytes(0);
                        connectResult = 0;
                    } else {
                        connectResult = -1;
                    }
                } else {
                    connectResult = -1;
                }
                if (connectResult != 0) {
                    response.resultCode = -1;
                    break;
                }
                // Unlike case 1, a successful MAC connect does not reset reconnectCount. It still
                // starts the receivers and sends the 12288 notification.
                response.resultCode = 0;
                this.owner.startReceivers();
                this.owner.notifyResult(12288, new CgiResponse());
                break;
            }
            case 258:
                // Case 258 closes only the command client before the owner closes the connection,
                // and it does not set the disconnected flag.
                this.owner.session.commandClient.closeSocket();
                this.owner.closeConnection();
                response.resultCode = 0;
                break;
            // Unknown command numbers do nothing but still fall through to the auto-disconnect
            // check and a notifyResult with a blank response.
            default:
                break;
        }
        // Runs after every handled case. isClosed is evaluated only when autoDisconnect is true,
        // and then the owner's session must be non-null.
        if (this.owner.autoDisconnect && !this.owner.session.isClosed()) {
            this.owner.closeConnection();
        }
        // Every command that was not dropped ends here with its own number. For a successful
        // connect, this follows the earlier 12288 notification.
        this.owner.notifyResult(msg.what, response);
    }
}
