package app.cgi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.pool.Buffer2;
import app.pool.BufferPool;
import net.jalvovia.client.HttpResponse;

import java.nio.charset.StandardCharsets;

/**
 * The data channel. 22 sends a keep-alive ping; 4097 is one step of the receive loop that
 * startReceivers begins: it waits (session.dataTimeout at a time) for the camera to open a stream,
 * then reads one frame per step and posts it as 4097 (live view) or 4099 (clip played on the
 * camera). gpsStatus is 1 while a stream is open.
 */
final class DataHandler extends Handler {
    final CgiManager owner;
    /** the open stream plays a clip */
    private boolean playing;

    DataHandler(CgiManager owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        CgiSession session = owner.session;
        if (owner.destroying || session == null || session.dataClient == null || session.isClosed()) {
            return;
        }
        if (msg.what == 22) {
            // not while a stream is open: its reply would be read among the frames
            if (owner.gpsStatus == 0) {
                session.execute(session.dataClient, "cgi_pingpong", null, null);
            }
            return;
        }
        if (owner.gpsStatus == 0) {
            openStream(session);
        } else {
            readFrame(session);
        }
        sendEmptyMessage(4097);
    }

    private void openStream(CgiSession session) {
        HttpResponse response = new HttpResponse();
        if (session.dataClient.receiveResponse(response) != 0 || response.info.transferEncoding != 1) {
            return;
        }
        // the first chunk names the request that opened the stream
        byte[] name = new byte[64];
        int length = session.dataClient.receiveChunk(name, name.length);
        playing = length > 0 && new String(name, 0, length, StandardCharsets.US_ASCII).equals("e_playvideo_start");
        owner.gpsStatus = 1;
        if (playing) {
            owner.playVideoInitialized = true;
        } else {
            if (owner.liveViewPool == null) {
                owner.liveViewPool = new BufferPool(8, 524288);
            }
            owner.liveViewInitialized = true;
        }
    }

    private void readFrame(CgiSession session) {
        BufferPool pool = playing ? owner.playVideoPool : owner.liveViewPool;
        Buffer2 buffer = pool == null ? null : pool.acquire();
        if (buffer == null) {
            // no free pooled buffer: the frame is read into one of its own
            buffer = new Buffer2(new byte[524288]);
        }
        byte[] data = buffer.getData();
        int length = session.dataClient.receiveChunk(data, data.length);
        if (length > 5) {
            FrameMessage frame = new FrameMessage();
            frame.frameType = String.valueOf((char) data[0]);
            frame.timestamp = (data[1] & 0xFFL) | (data[2] & 0xFFL) << 8 | (data[3] & 0xFFL) << 16 | (data[4] & 0xFFL) << 24;
            System.arraycopy(data, 5, data, 0, length - 5);
            buffer.length = length - 5;
            frame.buffer = buffer;
            CgiResponse response = new CgiResponse();
            response.frame = frame;
            owner.notifyResult(playing ? 4099 : 4097, response);
            return;
        }
        buffer.markFree();
        if (length == 0) {
            // the stream ended
            owner.gpsStatus = 0;
            if (playing) {
                owner.playVideoBusy = false;
                owner.notifyResult(36865, new CgiResponse());
            }
        }
    }
}
