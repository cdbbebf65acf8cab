package app.cgi;

/**
 * Told when the camera link is lost.
 */
public interface CgiEventListener {
    void onError(int errno);
}
