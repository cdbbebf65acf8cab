/*
 * Receives results and notifications as a code and a CgiResponse.
 */
package app.cgi;

public interface CgiResultListener {
    void onResult(int what, CgiResponse response);
}
