package app.cgi;

/**
 * An entry of the "reply_data" list that CgiManager.sendReply posts.
 */
final class ReplyData {
}
