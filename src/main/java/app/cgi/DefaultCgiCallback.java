package app.cgi;

/**
 * Marks the manager disconnected and tells its event listener.
 */
final class DefaultCgiCallback implements CgiCallback {
    final CgiManager manager;

    DefaultCgiCallback(CgiManager manager) {
        this.manager = manager;
    }

    @Override
    public void onStatus(int result) {
        manager.onConnectFailed();
        if (manager.eventListener != null) {
            manager.eventListener.onError(result);
        }
    }
}
