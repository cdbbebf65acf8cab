package app.cgi;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.pool.Buffer2;
import net.jalvovia.client.HttpResponse;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

/**
 * The event channel: each message reads the next notification the camera pushes (waiting without
 * a timeout), posts it as 37120 + its code (CgiManager.parseEventType) and reads on. text1 and
 * text2 are its first two values, bundle all of them, apList its nested groups, fileInfo the file
 * it names (file_fullpath, file_size), resultCode its result. A failed read on a session that was
 * not closed is a lost link.
 */
final class EventHandler extends Handler {
    final CgiManager owner;

    EventHandler(CgiManager owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        CgiSession session = owner.session;
        if (owner.destroying || session == null || session.eventClient == null) {
            return;
        }
        HttpResponse reply = new HttpResponse();
        Buffer2 buffer = session.bufferPool.acquire();
        reply.body = buffer.getData();
        if (session.eventClient.receiveResponse(reply) != 0) {
            buffer.markFree();
            if (!session.isClosed()) {
                owner.closeConnection();
                owner.sessionCallback.onStatus(-22);
            }
            return;
        }
        ArrayList groups = new ArrayList();
        CgiSession.parseResponse(new ByteArrayInputStream(reply.body, 0, reply.info.contentLength), "cgi_notify", groups);
        buffer.markFree();
        CgiResponse response = new CgiResponse();
        response.bundle = new Bundle();
        ArrayList top = (ArrayList) groups.get(0);
        for (Object item : top) {
            NameValue pair = (NameValue) item;
            if (pair.name.equals("event")) {
                response.type = pair.value;
            } else if (pair.name.equals("result")) {
                if (pair.value != null) {
                    try {
                        response.resultCode = Integer.parseInt(pair.value.trim());
                    } catch (NumberFormatException e) {
                        // a non-numeric result leaves the default code
                    }
                }
            } else if (pair.value != null) {
                response.bundle.putString(pair.name, pair.value);
                if (response.text1 == null) {
                    response.text1 = pair.value;
                } else if (response.text2 == null) {
                    response.text2 = pair.value;
                }
            }
        }
        response.apList = new ArrayList(groups.subList(1, groups.size()));
        String path = CgiSession.getValue("file_fullpath", top);
        if (path != null) {
            response.fileInfo = new FileInfo();
            response.fileInfo.fileName = path;
            String size = CgiSession.getValue("file_size", top);
            response.fileInfo.size = size == null ? 0 : Long.parseLong(size);
        }
        owner.notifyResult(CgiManager.parseEventType(String.valueOf(response.type)), response);
        sendEmptyMessage(msg.what);
    }
}
