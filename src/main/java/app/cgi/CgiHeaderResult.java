package app.cgi;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * The parsed reply to one request: items holds the groups of name/value pairs (see CgiSession),
 * hasFile tells that a chunked body follows.
 */
final class CgiHeaderResult {
    int resultCode;
    String value;
    String subValue;
    String extraValue;
    Bundle allValues;
    ArrayList favoriteApList;
    ArrayList items = new ArrayList();
    boolean hasFile;
}
