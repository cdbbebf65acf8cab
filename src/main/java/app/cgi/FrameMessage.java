package app.cgi;

import app.pool.Buffer2;

/**
 * One frame from the data channel: buffer holds its bytes (buffer.length of them), frameType is
 * "V" (H.264) or "A" (AAC), timestamp is in ms from the start of the stream or clip.
 */
public class FrameMessage {
    public Buffer2 buffer;
    public String frameType;
    public long timestamp;
}
