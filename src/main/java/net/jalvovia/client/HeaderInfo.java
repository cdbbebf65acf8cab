/*
 * Holds the parsed header fields as int codes, with 0 meaning unset; the constructor and reset
 * both zero all four.
 */
package net.jalvovia.client;

public final class HeaderInfo {
    public int connection;
    public int contentLength;
    public int contentType;
    public int transferEncoding;

    public HeaderInfo() {
        reset();
    }

    public final void reset() {
        this.connection = 0;
        this.contentType = 0;
        this.transferEncoding = 0;
        this.contentLength = 0;
    }
}
