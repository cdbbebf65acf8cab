/*
 * Runs file transfers with a device over a CGI session as a message-driven state machine on a
 * Looper thread. Each transfer kind has a start code, a chunk code and an end code. The start code
 * resets the shared buffer and counters in the CgiManager, opens the local file or the remote
 * request, and posts the matching chunk code. The chunk handler re-posts itself once per chunk
 * until an empty chunk (download) or a zero-length send (upload) posts the end code. End handlers
 * close streams, clear flags and report the final result through notifyResult, then return; start
 * and chunk steps that break instead fall to a common tail that reports the result and may call
 * onConnectFailed.
 */
package app.cgi;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.pool.Buffer2;
import net.jalvovia.client.HttpRequest;
import net.jalvovia.client.HttpResponse;
import app.Logger;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Processes one transfer step per message on the looper given to the constructor, so the shared
 * fields of transfer are changed by one step at a time and no two steps of this handler overlap.
 */
final class FileTransferHandler extends Handler {
    /**
     * Holds every piece of state shared across steps (byte buffer, counters, streams, session and
     * flags); each case reads what an earlier case left there.
     */
    final CgiManager transfer;

    FileTransferHandler(CgiManager transfer, Looper looper) {
        super(looper);
        this.transfer = transfer;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        
        // Checked on every message, so once dataThreadStopped is set a chunk loop ends at its next
        // queued step with no result reported.
        if(transfer.dataThreadStopped) {
            return;
        }
        Bundle data = msg.getData();
        CgiResponse response = new CgiResponse();
        transfer.logMessage("CgiFileReceivThread msg.what " + msg.what, 3);
        // Codes come in groups of start, chunk and end; e.g. 8192 to 8195 and 8196 start a
        // download, 8198 reads its chunks and 8199 ends it.
        switch (msg.what) {
        case 22: {
            // keep-alive ping, skipped while a transfer is running
            if (transfer.batteryLow == 1) {
                return;
            }
            // The ping's result is not reported, and returning skips the tail, so a failed ping
            // never reaches onConnectFailed here.
            transfer.session.execute(transfer.session.fileClient, "cgi_pingpong", null, null);
            return;
        }
        case 8192:
        case 8193:
        case 8194:
        case 8195:
            // get object start
            transfer.bytes = new byte[0x8002];
            // fileSize counts bytes received and requestCount bytes written to the local file;
            // both restart at zero for each transfer.
            transfer.fileSize = 0;
            transfer.requestCount = 0;
            transfer.resetBuffers();
            transfer.cancelSending = false;
            transfer.debugMode = true;
            // batteryLow stays 1 for the whole download and is set back to 0 on every exit path of
            // this download: no path, null header, no file, chunk failure and end.
            transfer.batteryLow = 1;

            // pendingMessage holds the remote path; without one nothing is created and the step
            // reports -2, which the tail does not treat as a connection failure.
            transfer.pendingMessage = data.getString("file_fullpath");
            transfer.logMessage("file_fullpath:" + transfer.pendingMessage, 3);

            if (transfer.pendingMessage != null) {
                transfer.pendingPath = data.getString("storage_path") + data.getString("storage_name");
                // The local file is created before the request so the 8198 steps have an output
                // stream to write into; closeOutput(true) removes it again if no data follows.
                CgiManager.createFile(transfer, data.getString("storage_path"), data.getString("storage_name"));
                // Offset 0L and length 0 are passed here, unlike the partial read in 8230 which
                // passes the caller's offset and total_size; a null result means the request
                // failed.
                CgiHeaderResult result = transfer.session.requestObject("cgi_getObject",
                        data.getString("file_fullpath"), 0L, 0);
                
                // -22 also makes the tail call onConnectFailed when transfer is connected.
                if(result == null) {
                    response.resultCode = -22;
                    transfer.batteryLow = 0;
                    closeOutput(true);
                    break;
                }
                if (result.hasFile) {
                    response.resultCode = result.resultCode;
                    response.api = "cgi_getObject";
                    // Posting 8198 starts the chunk loop; the break that follows still reports
                    // this start result through the tail.
                    transfer.sendFileReceiveMessage(8198, new Bundle());
                } else {
                    transfer.logMessage("CGI object get no file", 3);
                    response.resultCode = result.resultCode;
                    response.api = "cgi_getObject";
                    response.noFileToGet = true;
                    // No file to fetch: the flags are cleared and the empty local file is removed,
                    // and the tail reports noFileToGet with the device's result code.
                    transfer.debugMode = false;
                    transfer.batteryLow = 0;
                    closeOutput(true);
                }
            } else {
                response.resultCode = -2;
                transfer.batteryLow = 0;
                transfer.logMessage("file_fullpath is not valid", 0);
            }
            break;

        case 8196: {
            // get jpg header
            transfer.bytes = new byte[0x40000];
            transfer.fileSize = 0;
            transfer.requestCount = 0;
            transfer.resetBuffers();
            transfer.cancelSending = false;
            transfer.debugMode = true;
            transfer.batteryLow = 1;
            // pendingPath is set first so a later chunk failure or a cancel at 8199 deletes the
            // file created below.
            transfer.pendingPath = data.getString("storage_path") + data.getString("storage_name");

            CgiSession session = transfer.session;
            CgiHeaderResult result = new CgiHeaderResult();
            
            // Unlike the other starts, this builds and sends the HTTP request by hand and reads
            // only the response status and headers to learn whether an image exists; the body is
            // then read by the 8198 loop.
            String url = CgiSession.buildRequest("cgi_image.jpg", null, null, session.token);
            HttpRequest request = new HttpRequest();
            request.reset();
            request.errorCode = 1;
            request.url = url;
            request.info.connection = 1;
            request.info.contentType = 1;
            ArrayList param = new ArrayList();
            param.add(new NameValue("partialSize", "0"));
            param.add(new NameValue("offset", "0"));
            param.add(new NameValue("total", "0"));
            String masterValue = CgiSession.buildBody("body", param);
            // If buildBody gives null the request goes out with no body and no contentLength set.
            if (masterValue != null) {
                request.body = masterValue.getBytes();
                request.info.contentLength = request.body.length;
            }
            // 0 means the request went out; any other value skips receiving and leaves result
            // null.
            int ret = CgiSession.sendRequest(session.fileClient, request);
            
            if (ret == 0) {
                session.beginReceive();

                HttpResponse response1 = new HttpResponse();
                response1.reset();

                // The pooled buffer only backs the response while headers are read; it is marked
                // free on both outcomes so the pool gets it back.
                Buffer2 buff = session.bufferPool.acquire();
                response1.body = buff.getData();

                ret = session.fileClient.receiveResponse(response1);

                // Both a receive error and any status other than 200 count as failure and make
                // result null.
                if (ret == 0
                        && response1.statusCode == 200) {
                    result.resultCode = 0;

                    // the transfer encoding flag tells whether the file exists
                    if (response1.info.transferEncoding == 1) {
                        result.hasFile = true;
                    } else {
                        result.hasFile = false;
                    }
                    buff.markFree();
                } else {
                    Logger.log("CGI_Command",
                            "receive response fail mode:CGI_CommandForQuickView",
                            0);
                    buff.markFree();
                    result = null;
                }
            } else {
                result = null;
            }
            
            if (result == null) {
                transfer.logMessage("CGI jpg get header fail", 0);
                transfer.batteryLow = 0;
                // A new response replaces the one made above; the tail reports -22 and calls
                // onConnectFailed when connected.
                response = new CgiResponse();
                response.resultCode = -22;
                response.api = "cgi_image.jpg";
                break;
            } else {
                if (result.hasFile) {
                    transfer.logMessage("CGI jpg get header success", 3);
                    response.resultCode = 0;
                    response.api = "cgi_image.jpg";
                    response.noFileToGet = false;
                    // Unlike 8192, the local file is created only once the device confirms an
                    // image, so a failed or empty lookup leaves nothing to delete.
                    CgiManager.createFile(transfer,
                            data.getString("storage_path"),
                            data.getString("storage_name"));
                } else {
                    transfer.logMessage("CGI jpg get no file", 3);
                    response.resultCode = 0;
                    response.api = "cgi_image.jpg";
                    response.noFileToGet = true;
                    // Reported directly as 8200 with noFileToGet, and return skips the tail, so no
                    // separate 8196 result goes out.
                    transfer.notifyResult(8200, response);
                    transfer.debugMode = false;
                    transfer.batteryLow = 0;
                    return;
                }
            }
            // Starts the same chunk loop as a full object download; its end step 8199 then reports
            // 8200 or one of the send or cancel codes.
            transfer.sendFileReceiveMessage(8198, new Bundle());
            break;
        }
        
        case 8198: {
            // get object chunk
            DataChunk chunk = new DataChunk(transfer.bytes, transfer.bytes.length);
            int ret = CgiSession.readChunk(transfer.session.fileClient, chunk);
            if (ret == 0) {
                response.resultCode = 0;
                response.api = "cgi_getObject";
                response.chunkSize = chunk.length;
                // fileSize grows by every chunk received, even with no output stream open, while
                // requestCount grows only after a successful write; e.g. chunks of 32770 and 1000
                // bytes give fileSize 33770.
                transfer.fileSize += chunk.length;

                // An empty chunk marks the end of the body; return skips the tail, so no chunk
                // result goes out for it and 8199 reports the total.
                if (chunk.length == 0) {
                    // response done
                    transfer.logMessage("get file done(0)", 3);
                    transfer.sendFileReceiveMessage(8199, new Bundle());
                    return;
                } else {
                    if (transfer.outputStream != null) {
                        try {
                            // A write error is only logged and the loop keeps reading, so
                            // requestCount then stays below fileSize.
                            transfer.outputStream.write(chunk.data, 0, chunk.length);
                            transfer.requestCount += chunk.length;
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Re-posting instead of looping sends each chunk through the queue, so the
                    // dataThreadStopped check runs between chunks, and the break reports this
                    // chunk's size through the tail as progress.
                    transfer.sendFileReceiveMessage(8198, new Bundle());
                }
            } else {
                // A failed read closes and deletes the partial file and reports -22, which makes
                // the tail call onConnectFailed when connected.
                response.resultCode = -22;
                transfer.logMessage("CGI_FILE_GET_OBJECT_CHUCK Chuck Fail", 3);
                transfer.batteryLow = 0;
                try {
                    if (transfer.outputStream != null) {
                        transfer.outputStream.close();
                    }
                    CgiManager.deleteFile(transfer.pendingPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            break;
        }

        case 8199:
            transfer.logMessage("CGI_FILE_GET_OBJECT_END", 3);
            response.resultCode = 0;
            response.api = "cgi_getObject";
            response.chunkSize = 0;
            // totalSize is the sum of all chunk lengths added up over the 8198 steps.
            response.totalSize = transfer.fileSize;
            transfer.debugMode = false;
            transfer.batteryLow = 0;
            if (transfer.outputStream != null) {
                try {
                    transfer.outputStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The final code is chosen in order: 8201 if sendingFile is set, else 8203 with the
            // file deleted if cancelSending is set (the start case cleared it and this handler
            // never sets it), else 8200 for a finished download.
            if (transfer.sendingFile) {
                transfer.notifyResult(8201, response);
            } else if (transfer.cancelSending) {
                CgiManager.deleteFile(transfer.pendingPath);
                transfer.notifyResult(8203, response);
            } else {
                transfer.notifyResult(8200, response);
            }
            return;

        case 8204: {
            // send gps data begin
            transfer.bytes = new byte[transfer.chunkSize + 2];
            transfer.requestCount = 0;
            // fileSize is zeroed before openFile; 8205 reads data only while fileSize is above
            // requestCount, so if it is still 0 the first send is the empty closing chunk.
            transfer.fileSize = 0;
            transfer.resetBuffers();
            transfer.cancelSending = false;
            transfer.downloading = true;
            transfer.batteryLow = 1;

            transfer.openFile(data.getString("filePath") + data.getString("fileName"));
            // A null from checkSendFile aborts before any data is sent: the input is closed and
            // -22 goes through the tail.
            if (transfer.session.checkSendFile() == null) {
                transfer.batteryLow = 0;
                transfer.closeInput();
                response.resultCode = -22;
                break;
            }
            response.resultCode = 0;
            response.api = "s_geodata";
            transfer.sendFileReceiveMessage(8205, new Bundle());
            break;
        }

        case 8205: {
            int len = 0;
            // Once requestCount reaches fileSize, or cancelSending is set, a zero-length chunk is
            // still sent, and its success posts 8206.
            if (transfer.fileSize <= transfer.requestCount || transfer.cancelSending) {
                len = 0;
            } else {
                // len is the smaller of chunkSize and the bytes left; e.g. fileSize 100000,
                // chunkSize 32768 and requestCount 98304 leave 1696, so len is 1696 and the next
                // step sends the empty chunk.
                len = transfer.fileSize - transfer.requestCount >= transfer.chunkSize ?
                        transfer.chunkSize : transfer.fileSize - transfer.requestCount;
                // readInput may return fewer bytes than asked, and len then holds the actual
                // count, so requestCount advances by what was read; -1 means readInput already
                // closed the input and set -22.
                len = readInput(len, response);
                if (len == -1) {
                    break;
                }
            }
            transfer.logMessage("fileSize " + transfer.fileSize + " CurrentFilePartialOffset "
                    + transfer.requestCount, 4);

            // Only the first len bytes of the shared buffer are sent.
            DataChunk chunk = new DataChunk(transfer.bytes, len);

            int ret = transfer.session.sendDataChunk(chunk);
            if (ret == 0) {
                response.resultCode = 0;
                response.api = "cgi_senddata";
                transfer.requestCount += len;

                if (len == 0) {
                    // response done
                    transfer.logMessage("send file done(0)", 3);
                    // 8206 closes the input and reports the end; returning skips the tail for this
                    // final empty send.
                    transfer.sendFileReceiveMessage(8206, new Bundle());
                    return;
                } else {
                    transfer.logMessage("send chunk success", 3);
                    // Each successful non-empty send re-posts 8205 and, through the tail, reports
                    // this chunk's result.
                    transfer.sendFileReceiveMessage(8205, new Bundle());
                }
            } else {
                // A failed send closes the input and reports -22 through the tail, which calls
                // onConnectFailed when connected.
                transfer.logMessage("send chunk fail", 0);
                response.resultCode = -22;
                transfer.batteryLow = 0;
                transfer.closeInput();
            }
            break;
        }

        case 8206: {
            transfer.logMessage("CGI_FILE_SEND_GPS_DATA_END", 3);
            response.resultCode = 0;
            response.api = "cgi_senddata";
            transfer.downloading = false;
            transfer.batteryLow = 0;
            transfer.closeInput();
            // With sendingFile set this branch only logs and reports nothing; otherwise 8208
            // reports a cancelled upload and 8207 a finished one.
            if (transfer.sendingFile) {
                transfer.logMessage("impossible!!", 0);
            } else if (transfer.cancelSending) {
                transfer.notifyResult(8208, response);
            } else {
                transfer.notifyResult(8207, response);
            }
            return;
        }

        case 8209: {
            transfer.logMessage("CGI_Main.CGI_FILE_GET_DATABASE_START", 4);
            transfer.bytes = new byte[0x8002];
            transfer.fileSize = 0;
            transfer.requestCount = 0;
            transfer.resetBuffers();
            transfer.cancelSending = false;
            transfer.databaseDownloading = true;
            transfer.batteryLow = 1;

            transfer.logMessage("create file start", 3);
            CgiManager.createFile(transfer, data.getString("storage_path"),
                    data.getString("storage_name"));
            transfer.logMessage("create file done", 3);
            // execute sends cgi_getDatabase on the file client with no arguments and gives null on
            // failure; closeOutput(false) then closes the new file but keeps it on disk.
            CgiHeaderResult session = transfer.session.execute(transfer.session.fileClient, "cgi_getDatabase", null, null);
            if (session == null) {
                transfer.batteryLow = 0;
                response.resultCode = -22;
                closeOutput(false);
                break;
            }
            // When the device has a database, 8210 reads it in chunks into the file created above.
            if (session.hasFile) {
                response.resultCode = session.resultCode;
                response.api = "cgi_getDatabase";
                transfer.sendFileReceiveMessage(8210,
                        new Bundle());
            } else {
                transfer.logMessage("CGI database get no file", 3);
                response.resultCode = session.resultCode;
                response.api = "cgi_getDatabase";
                response.noFileToGet = true;
                transfer.databaseDownloading = false;
                transfer.batteryLow = 0;
            }
            break;
        }

        case 8210:
            transfer.logMessage("CGI_Main.CGI_FILE_GET_DATABASE_CHUNK", 4);
            DataChunk chunk = new DataChunk(transfer.bytes, transfer.bytes.length);
            // ret starts at -1 and becomes 0 only when readChunk returns 0, so any non-zero read
            // result takes the failure path.
            int ret = -1;
            CgiManager.logMessage("CGI_GetDatabaseChunk", 3);
            if (CgiSession.readChunk(transfer.session.fileClient, chunk) != 0) {
                CgiManager.logMessage("GetDatabaseChunk Fail", 0);
            } else {
                CgiManager.logMessage("GetDatabaseChunk Success", 3);
                ret = 0;
            }
            if (ret == 0) {
                response.resultCode = 0;
                response.api = "cgi_getDatabase";
                response.chunkSize = chunk.length;
                transfer.fileSize += chunk.length;
                transfer.logMessage("fileSize = " + transfer.fileSize, 4);

                if (chunk.length == 0) {//response done
                    transfer.logMessage("get file done(0)", 3);
                    transfer.sendFileReceiveMessage(8211, new Bundle());
                    return;
                } else {
                    try {
                        if (transfer.outputStream != null) {
                            transfer.outputStream.write(chunk.data, 0, chunk.length);
                        }
                        // Here requestCount advances by each chunk even when there is no output
                        // stream, unlike in 8198.
                        transfer.requestCount += chunk.length;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    transfer.sendFileReceiveMessage(8210,
                            new Bundle());
                }
            } else {
                response.resultCode = -22;
                // The stream is closed and pendingPath deleted only when a stream exists; with no
                // stream nothing is removed.
                if (transfer.outputStream != null) {
                    try {
                        transfer.outputStream.close();
                        CgiManager.deleteFile(transfer.pendingPath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                transfer.logMessage("CGI_FILE_GET_DATABASE_CHUNK Chuck Fail", 3);
                transfer.batteryLow = 0;
            }
            break;
        case 8211: {
            transfer.logMessage("CGI_FILE_GET_DATABASE_END", 3);
            response.resultCode = 0;
            response.api = "cgi_getDatabase";
            response.chunkSize = 0;
            response.totalSize = transfer.fileSize;
            transfer.debugMode = false;
            transfer.databaseDownloading = false;
            transfer.batteryLow = 0;
            if (transfer.outputStream != null) {
                try {
                    transfer.outputStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // 8212 reports the finished database with its totalSize; sendingFile and cancelSending
            // are not looked at here.
            transfer.notifyResult(8212, response);
            return;
        }

        case 8213: {
            // get video time marker start
            transfer.bytes = new byte[0x8002];
            transfer.fileSize = 0;
            transfer.requestCount = 0;
            transfer.resetBuffers();
            transfer.cancelSending = false;
            transfer.waitingResponse = true;
            transfer.batteryLow = 1;

            transfer.pendingPath = data.getString("storage_path") + data.getString("storage_name");
            CgiManager.createFile(transfer, data.getString("storage_path"), data.getString("storage_name"));
            // A null header yields -1 rather than -22, so the tail calls onConnectFailed only if
            // the session reports closed.
            CgiHeaderResult headerInfo = transfer.session.execute(transfer.session.fileClient, "cgi_getVideoTimeMarker", null, null);

            if (headerInfo == null) {
                transfer.batteryLow = 0;
                response.resultCode = -1;
                closeOutput(true);
            } else if (headerInfo.hasFile) {
                response.resultCode = 0;
                response.api = "cgi_getVideoTimeMarker";
            } else {
                transfer.logMessage("CGI VideoTimeMarker get no file", 3);
                response.resultCode = 0;
                response.api = "cgi_getVideoTimeMarker";
                response.noFileToGet = true;
                transfer.waitingResponse = false;
                transfer.batteryLow = 0;
                // No file is reported directly as 8216 and return skips the tail.
                transfer.notifyResult(8216, response);
                return;
            }
            transfer.sendFileReceiveMessage(8214, new Bundle());
            break;
        }

        case 8214: {
            DataChunk chunk1 = new DataChunk(transfer.bytes, transfer.bytes.length);
            // Same chunk loop as 8198, ending at 8215; here requestCount advances even with no
            // output stream.
            int ret1 = CgiSession.readChunk(transfer.session.fileClient, chunk1);
            if (ret1 == 0) {
                CgiManager.logMessage("GetVideoTimeMarkerChunk Success", 3);
                response.resultCode = 0;
                response.api = "cgi_getVideoTimeMarker";
                response.chunkSize = chunk1.length;
                transfer.fileSize += chunk1.length;

                if (chunk1.length == 0) {
                    // response done
                    transfer.logMessage("get file done(0)", 3);
                    transfer.sendFileReceiveMessage(8215,new Bundle());
                    return;
                } else {
                    try {
                        if (transfer.outputStream != null) {
                            transfer.outputStream.write(chunk1.data, 0, chunk1.length);
                        }
                        transfer.requestCount += chunk1.length;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    transfer.sendFileReceiveMessage(8214,
                            new Bundle());
                }
            } else {
                CgiManager.logMessage("GetVideoTimeMarkerChunk Fail", 0);
                // -1 keeps the tail from calling onConnectFailed unless the session is closed;
                // closeOutput(true) removes the partial file.
                response.resultCode = -1;
                transfer.batteryLow = 0;
                closeOutput(true);
            }
            break;
        }

        case 8215: {
            transfer.logMessage("CGI_FILE_GET_VIDEO_TIME_MARKER_END", 3);
            response.resultCode = 0;
            response.api = "cgi_getVideoTimeMarker";
            response.chunkSize = 0;
            response.totalSize = transfer.fileSize;
            transfer.waitingResponse = false;
            transfer.batteryLow = 0;
            if (transfer.outputStream != null) {
                try {
                    transfer.outputStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Ends with the same three-way choice as 8199, so a time-marker download reports 8201,
            // 8203 or 8200 like a full object.
            if (transfer.sendingFile) {
                transfer.notifyResult(8201, response);
            } else if (transfer.cancelSending) {
                CgiManager.deleteFile(transfer.pendingPath);
                transfer.notifyResult(8203, response);
            } else {
                transfer.notifyResult(8200, response);
            }
            return;
        }

        case 8217: {
            // send firmware update begin
            transfer.bytes = new byte[transfer.chunkSize + 2];
            transfer.requestCount = 0;
            transfer.fileSize = 0;
            transfer.resetBuffers();
            transfer.cancelSending = false;
            transfer.downloading = true;
            transfer.batteryLow = 1;

            transfer.openFile(data.getString("filePath") + data.getString("fileName"));
            if (transfer.session.checkSendFile() == null) {
                transfer.batteryLow = 0;
                transfer.closeInput();
                response.resultCode = -22;
                break;
            }
            response.resultCode = 0;
            response.api = "s_fw";
            transfer.sendFileReceiveMessage(8218, new Bundle());
            break;
        }

        case 8218: {
            int len = 0;
            if (transfer.fileSize <= transfer.requestCount || transfer.cancelSending) {
                len = 0;
            } else {
                len = transfer.fileSize - transfer.requestCount >= transfer.chunkSize ?
                        transfer.chunkSize : transfer.fileSize - transfer.requestCount;
                len = readInput(len, response);
                if (len == -1) {
                    break;
                }
            }
            transfer.logMessage("fileSize " + transfer.fileSize + " CurrentFilePartialOffset "
                    + transfer.requestCount, 4);

            DataChunk chunk2 = new DataChunk(transfer.bytes, len);
            int ret2 = transfer.session.sendDataChunk(chunk2);
            if (ret2 == 0) {
                response.resultCode = 0;
                response.api = "s_fw";
                transfer.requestCount += len;
                // Each successful firmware chunk carries fileSize and CurrentFilePartialOffset in
                // a bundle for progress; e.g. after two 32768-byte chunks of a 100000-byte file
                // the offset is 65536.
                response.bundle = new Bundle();
                response.bundle.putInt("fileSize", transfer.fileSize);
                response.bundle.putInt("CurrentFilePartialOffset", transfer.requestCount);

                if (len == 0) {
                    // response done
                    transfer.logMessage("send file done(0)", 3);
                    transfer.sendFileReceiveMessage(8219,new Bundle());
                    return;
                } else {
                    transfer.logMessage("send chunk success", 3);
                    transfer.sendFileReceiveMessage(8218,
                            new Bundle());
                }
            } else {
                transfer.logMessage("send chunk fail", 0);
                response.resultCode = -22;
                transfer.batteryLow = 0;
                transfer.closeInput();
            }
            break;
        }

        case 8219:
            transfer.logMessage("CGI_FILE_SEND_FWUPDATE_DATA_END", 3);
            response.resultCode = 0;
            response.api = "s_fw";
            transfer.downloading = false;
            transfer.batteryLow = 0;
            transfer.closeInput();
            // 8221 reports a cancelled firmware upload, 8220 a finished one.
            if (transfer.sendingFile) {
                transfer.logMessage("impossible!!", 0);
            } else if (transfer.cancelSending) {
                transfer.notifyResult(8221, response);
            } else {
                transfer.notifyResult(8220, response);
            }
            return;

        case 8222: {
            // send description begin
            transfer.bytes = new byte[transfer.chunkSize + 2];
            transfer.requestCount = 0;
            transfer.fileSize = 0;
            transfer.resetBuffers();
            transfer.cancelSending = false;
            transfer.downloading = true;
            transfer.batteryLow = 1;

            transfer.openFile(data.getString("filePath") + data.getString("fileName"));
            if (transfer.session.checkSendFile() == null) {
                transfer.batteryLow = 0;
                response.resultCode = -22;
                break;
            }
            response.resultCode = 0;
            response.api = "s_description";
            transfer.sendFileReceiveMessage(8223, new Bundle());
            break;
        }

        case 8223: {
            int len5 = 0;
            if (transfer.fileSize <= transfer.requestCount || transfer.cancelSending) {
                len5 = 0;
            } else {
                len5 = transfer.fileSize - transfer.requestCount >= transfer.chunkSize ?
                        transfer.chunkSize : transfer.fileSize - transfer.requestCount;
                try {
                    // This reads with the stream directly rather than through readInput, and
                    // requestCount advances below by len5 as computed above.
                    transfer.inputStream.read(transfer.bytes, 0, len5);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            transfer.logMessage("fileSize " + transfer.fileSize + " CurrentFilePartialOffset "
                    + transfer.requestCount, 4);

            DataChunk chunk5 = new DataChunk(transfer.bytes, len5);
            int ret5 = transfer.session.sendDataChunk(chunk5);
            if (ret5 == 0) {
                response.resultCode = 0;
                response.api = "s_description";
                transfer.requestCount += len5;
                response.bundle = new Bundle();
                response.bundle.putInt("fileSize", transfer.fileSize);
                response.bundle.putInt("CurrentFilePartialOffset", transfer.requestCount);

                if (len5 == 0) {
                    // response done
                    transfer.logMessage("send file done(0)", 3);
                    transfer.sendFileReceiveMessage(8224,new Bundle());
                    return;
                } else {
                    transfer.logMessage("send chunk success",3);
                    transfer.sendFileReceiveMessage(8223,new Bundle());
                }
            } else {
                transfer.logMessage("send chunk fail",0);
                response.resultCode = -22;
                transfer.batteryLow = 0;
                transfer.closeInput();
            }
            break;
        }

        case 8224:
            transfer.logMessage("CGI_FILE_SEND_DESCRIPTION_DATA_END",3);
            response.resultCode = 0;
            response.api = "s_description";
            transfer.downloading = false;
            transfer.batteryLow = 0;
            transfer.closeInput();
            // 8225 is reported whether or not cancelSending is set.
            transfer.notifyResult(8225, response);
            return;

        case 8226: {

            transfer.logMessage("Get Description Start msg.what " + msg.what, 4);
            transfer.bytes = new byte[0x8002];
            transfer.fileSize = 0;
            transfer.requestCount = 0;
            transfer.resetBuffers();
            transfer.cancelSending = false;
            transfer.descriptionDownloading = true;
            transfer.batteryLow = 1;

            transfer.pendingMessage = data.getString("file_fullpath");
            transfer.pendingPath = data.getString("storage_path") + data.getString("storage_name");
            transfer.logMessage("file_fullpath:" + transfer.pendingMessage, 3);

            if (transfer.pendingMessage != null) {
                CgiManager.createFile(transfer, data.getString("storage_path"),
                        data.getString("storage_name"));
                // The description request passes 0x8000 as its length, where full object and
                // metadata requests pass 0.
                CgiHeaderResult result = transfer.session.requestObject("cgi_getVideoDescription",
                        data.getString("file_fullpath"), 0L, 0x8000);
                
                if (result == null) {
                    transfer.batteryLow = 0;
                    response.resultCode = -22;
                    break;
                }
                if (result.hasFile) {
                    response.resultCode = result.resultCode;
                    response.api = "cgi_getVideoDescription";
                    transfer.sendFileReceiveMessage(8227, new Bundle());
                } else {
                    transfer.logMessage("CGI Description get no file", 3);
                    response.resultCode = result.resultCode;
                    response.api = "cgi_getVideoDescription";
                    response.noFileToGet = true;
                    transfer.descriptionDownloading = false;
                    transfer.batteryLow = 0;
                }
            } else {
                response.resultCode = -2;
                transfer.batteryLow = 0;
                transfer.logMessage("file_fullpath is not valid", 0);
            }
            break;
        }
        
        case 8227: {
            // Same chunk loop as 8198, writing to the description file and ending at 8228.
            DataChunk chunk4 = new DataChunk(transfer.bytes, transfer.bytes.length);
            int ret4 = CgiSession.readChunk(transfer.session.fileClient, chunk4);
            if (ret4 == 0) {
                response.resultCode = 0;
                response.api = "cgi_getVideoDescription";
                response.chunkSize = chunk4.length;
                transfer.fileSize += chunk4.length;

                if (chunk4.length == 0) {
                    // response done
                    transfer.logMessage("get Description file done(0)", 3);
                    transfer.sendFileReceiveMessage(8228,new Bundle());
                    return;
                } else {
                    if (transfer.outputStream != null) {
                        try {
                            transfer.outputStream.write(chunk4.data, 0, chunk4.length);
                            transfer.requestCount += chunk4.length;
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    transfer.sendFileReceiveMessage(8227,new Bundle());
                }
            } else {
                transfer.logMessage("CGI_FILE_GET_DESCRIPTION Chuck Fail", 3);
                response.resultCode = -22;
                transfer.batteryLow = 0;
                try {
                    transfer.outputStream.close();
                    CgiManager.deleteFile(transfer.pendingPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            break;
        }

        case 8228: {
            transfer.logMessage("CGI_FILE_GET_DESCRIPTION_END", 3);
            response.resultCode = 0;
            response.api = "cgi_getVideoDescription";
            response.chunkSize = 0;
            response.totalSize = transfer.fileSize;
            transfer.descriptionDownloading = false;
            transfer.batteryLow = 0;
            if (transfer.outputStream != null) {
                try {
                    transfer.outputStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // 8229 reports the description download with its total size.
            transfer.notifyResult(8229, response);
            return;
        }

        case 8230: {
            transfer.logMessage("Get partial object Start msg.what " + msg.what, 4);
            transfer.bytes = new byte[0x8002];
            transfer.fileSize = 0;
            // recvCount keeps the caller's total_size so 8232 can cap how many bytes it copies
            // out.
            transfer.recvCount = data.getInt("total_size");
            transfer.requestCount = 0;
            transfer.resetBuffers();
            transfer.cancelSending = false;
            transfer.batteryLow = 1;

            transfer.pendingMessage = data.getString("file_fullpath");
            // Partial data goes to an in-memory ByteArrayOutputStream; no local file is created
            // for this transfer.
            transfer.byteOutput = new ByteArrayOutputStream();

            CgiSession session = transfer.session;
            int totalSize = data.getInt("total_size");
            // Reads total_size bytes from the caller's offset; a missing offset key reads as 0
            // through Bundle.getLong.
            CgiHeaderResult result = session.requestObject("cgi_getObject",
                    data.getString("file_fullpath"), data.getLong("offset"), totalSize);
            if (result == null) {
                response.resultCode = -22;
            } else if (result.hasFile) {
                response.resultCode = result.resultCode;
                response.api = "cgi_getObject";
                transfer.sendFileReceiveMessage(8231, new Bundle());
                // break skips the cleanup below, which runs only on failure or no file.
                break;
            } else {
                transfer.logMessage("CGI Partial Object get no file", 3);
                response.resultCode = result.resultCode;
                response.api = "cgi_getObject";
                response.noFileToGet = true;
            }
            // On failure or no file the memory stream is dropped and the transfer listener cleared
            // before the tail reports.
            transfer.batteryLow = 0;
            transfer.byteOutput = null;
            CgiManager.clearTransferListener(transfer);
            break;
        }

        case 8231: {
            DataChunk chunk6 = new DataChunk(transfer.bytes, transfer.bytes.length);

            int ret6 = CgiSession.readChunk(transfer.session.fileClient, chunk6);
            if (ret6 == 0) {
                response.resultCode = 0;
                response.api = "cgi_getObject";
                response.chunkSize = chunk6.length;
                transfer.fileSize += chunk6.length;

                if (chunk6.length == 0) {
                    // response done
                    transfer.logMessage("get partial object done(0)", 3);
                    transfer.sendFileReceiveMessage(8232,new Bundle());
                    return;
                } else {
                    if (transfer.byteOutput != null) {
                        // ByteArrayOutputStream.write(byte[], int, int) throws no IOException, so
                        // this write needs no try block.
                        transfer.byteOutput.write(chunk6.data, 0, chunk6.length);
                        transfer.requestCount += chunk6.length;
                    }
                    transfer.sendFileReceiveMessage(8231,new Bundle());
                }
            } else {
                // A failed read drops the buffered bytes and clears the listener, so nothing is
                // copied out.
                transfer.batteryLow = 0;
                response.resultCode = -22;
                try {
                    transfer.byteOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                transfer.byteOutput = null;
                CgiManager.clearTransferListener(transfer);
            }
            break;
        }

        case 8232: {
            transfer.logMessage("CGI_FILE_GET_PARTIAL_OBJECT_END", 4);
            response.resultCode = 0;
            response.api = "cgi_getObject";
            response.chunkSize = 0;
            response.totalSize = transfer.fileSize;
            transfer.batteryLow = 0;

            if (transfer.byteOutput != null) {
                try {
                    int totalBytes = transfer.byteOutput.toByteArray().length;
                    transfer.logMessage("inputTotalSize: " + transfer.recvCount + ", actualTotalSize: " + totalBytes, 2);
                    // Copies at most recvCount bytes, or all received bytes when recvCount is 0;
                    // e.g. recvCount 4096 with 5000 received copies 4096, while recvCount 0 or
                    // 8000 with 5000 received copies 5000.
                    int arraySize = (transfer.recvCount == 0 || transfer.recvCount > totalBytes) ? totalBytes : transfer.recvCount;
                    // The listener's array must hold arraySize bytes; System.arraycopy throws
                    // IndexOutOfBoundsException otherwise, and only IOException is caught here.
                    System.arraycopy(transfer.byteOutput.toByteArray(), 0, transfer.transferListener.getData(), 0, arraySize);
                    transfer.byteOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            transfer.byteOutput = null;
            // The listener is cleared only after the copy, so getData above still reaches it.
            CgiManager.clearTransferListener(transfer);
            transfer.notifyResult(8233, response);
            return;
        }

        case 8233: {

            transfer.logMessage("Get Metadata Start msg.what " + msg.what, 4);
            transfer.bytes = new byte[0x8002];
            transfer.fileSize = 0;
            transfer.requestCount = 0;
            transfer.resetBuffers();
            transfer.cancelSending = false;
            // busy marks the metadata transfer; it is cleared on no file and at 8235.
            transfer.busy = true;
            transfer.batteryLow = 1;

            transfer.pendingMessage = data.getString("file_fullpath");
            transfer.pendingPath = data.getString("storage_path") + data.getString("storage_name");
            transfer.logMessage("file_fullpath:" + transfer.pendingMessage, 3);

            if (transfer.pendingMessage != null) {
                CgiManager.createFile(transfer, data.getString("storage_path"),
                        data.getString("storage_name"));
                // Same request as a full object download but for cgi_getMetadata, offset 0L and
                // length 0.
                CgiHeaderResult result = transfer.session.requestObject("cgi_getMetadata",
                        data.getString("file_fullpath"), 0L, 0);
                if (result == null) {
                    transfer.batteryLow = 0;
                    response.resultCode = -22;
                    break;
                }
                if (result.hasFile) {
                    response.resultCode = result.resultCode;
                    response.api = "cgi_getMetadata";
                    transfer.sendFileReceiveMessage(8234, new Bundle());
                } else {
                    transfer.logMessage("CGI Metadata get no file", 3);
                    response.resultCode = result.resultCode;
                    response.api = "cgi_getMetadata";
                    response.noFileToGet = true;
                    transfer.busy = false;
                    transfer.batteryLow = 0;
                }
            } else {
                response.resultCode = -2;
                transfer.batteryLow = 0;
                transfer.logMessage("file_fullpath is not valid", 0);
            }
            break;
        }

        case 8234: {
            // Same chunk loop as 8198, writing to the metadata file and ending at 8235.
            DataChunk chunk7 = new DataChunk(transfer.bytes, transfer.bytes.length);
            int ret7 = CgiSession.readChunk(transfer.session.fileClient, chunk7);
            if (ret7 == 0) {
                response.resultCode = 0;
                response.api = "cgi_getMetadata";
                response.chunkSize = chunk7.length;
                transfer.fileSize += chunk7.length;

                if (chunk7.length == 0) {
                    // response done
                    transfer.logMessage("get Description file done(0)", 3);
                    transfer.sendFileReceiveMessage(8235, new Bundle());
                    return;
                } else {
                    if (transfer.outputStream != null) {
                        try {
                            transfer.outputStream.write(chunk7.data, 0, chunk7.length);
                            transfer.requestCount += chunk7.length;
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    transfer.sendFileReceiveMessage(8234, new Bundle());
                }
            } else {
                transfer.logMessage("CGI_FILE_GET_Metadata Chuck Fail", 3);
                response.resultCode = -22;
                transfer.batteryLow = 0;
                try {
                    transfer.outputStream.close();
                    CgiManager.deleteFile(transfer.pendingPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            break;
        }

        case 8235: {
            transfer.logMessage("CGI_FILE_GET_METADATA_END", 3);
            response.resultCode = 0;
            response.api = "cgi_getMetadata";
            response.chunkSize = 0;
            response.totalSize = transfer.fileSize;
            transfer.busy = false;
            transfer.batteryLow = 0;
            if (transfer.outputStream != null) {
                try {
                    transfer.outputStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            transfer.notifyResult(8236, response);
            return;
        }
        }
        // Reached only by steps that break; steps that return have already reported or report
        // nothing. While connected, a closed session or a -22 result calls onConnectFailed before
        // the result goes out.
        if (transfer.connected
                && (transfer.session.isClosed() ||
                response.resultCode == -22)) {
            transfer.onConnectFailed();
        }
        // The result is reported under the incoming code, so listeners see start results under the
        // start code and per-chunk progress under the chunk code.
        transfer.notifyResult(msg.what, response);
    }

    /**
     * Reads up to len bytes of the file being sent into transfer.bytes. A failed or empty read ends
     * the transfer with -22 and gives -1.
     */
    private int readInput(int len, CgiResponse response) {
        try {
            // read may return fewer than len bytes; the caller uses the returned count.
            len = transfer.inputStream.read(transfer.bytes, 0, len);
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException becomes -1 so it takes the same path as end of stream.
            len = -1;
        }
        // Callers pass len above 0, so 0 or less means the file ended early or the read failed;
        // e.g. fileSize said 100000 but only 90000 bytes could be read.
        if (len <= 0) {
            transfer.logMessage("read file fail", 0);
            response.resultCode = -22;
            transfer.batteryLow = 0;
            transfer.closeInput();
            return -1;
        }
        return len;
    }

    /**
     * delete true also removes the file at pendingPath, while false keeps it; a close error is
     * only logged, so deletion still runs.
     */
    private void closeOutput(boolean delete) {
        if (transfer.outputStream != null) {
            try {
                transfer.outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (delete) {
            CgiManager.deleteFile(transfer.pendingPath);
        }
    }
}
