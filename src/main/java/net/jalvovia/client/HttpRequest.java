/*
 * Holds a request's url, body, error code and header codes; reset clears them and resets its
 * HeaderInfo in place rather than replacing it.
 */
package net.jalvovia.client;

public final class HttpRequest {
    public byte[] body = null;
    public int errorCode = 0;
    public HeaderInfo info = null;
    public String url = null;

    public HttpRequest() {
        this.url = null;
        this.info = new HeaderInfo();
        this.body = null;
    }

    public final void reset() {
        this.errorCode = 0;
        this.url = null;
        this.info.reset();
        this.body = null;
    }
}
