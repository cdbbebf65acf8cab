package app.cgi;

/**
 * A chunk buffer and the number of its bytes in use; a read sets length, 0 at the end of the body.
 */
final class DataChunk {
    byte[] data;
    int length;

    DataChunk(byte[] data, int length) {
        this.data = data;
        this.length = length;
    }
}
