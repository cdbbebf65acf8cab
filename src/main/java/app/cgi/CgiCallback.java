package app.cgi;

import ability.socket.StatusCallback;

/**
 * The session's callback for link status reported by the socket layer (a lost link).
 */
interface CgiCallback extends StatusCallback {
}
