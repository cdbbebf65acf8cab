package app.cgi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hands each posted result (msg.obj) to the manager's result listener, on the result thread.
 */
final class ResultHandler extends Handler {
    final CgiManager owner;

    ResultHandler(CgiManager owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (owner.resultListener != null && msg.obj instanceof CgiResponse) {
            owner.resultListener.onResult(msg.what, (CgiResponse) msg.obj);
        }
    }
}
