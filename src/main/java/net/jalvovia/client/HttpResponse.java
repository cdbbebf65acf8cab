/*
 * Holds a reply's status code, body buffer and header codes; reset drops body, which
 * receiveResponse needs for a Content-Length body.
 */
package net.jalvovia.client;

public final class HttpResponse {
    public byte[] body;
    public HeaderInfo info;
    public int statusCode;

    public HttpResponse() {
        this.info = null;
        this.body = null;
        this.statusCode = 0;
        this.info = new HeaderInfo();
        this.body = null;
    }

    public final void reset() {
        this.statusCode = 0;
        this.info.reset();
        this.body = null;
    }
}
