/*
 * Callable that fetches a configuration string for the connect page from host. Over Wi-Fi it
 * requests the config URL with fetchJson and, if the TLS handshake fails, retries through
 * fetchHttps with the guest URL; without Wi-Fi it returns an empty string. A JSON-quoted result is
 * unwrapped, so the text "x\"y" (with its outer quotes) becomes x"y.
 */
package com.belraren.android.mobileapp;

import java.util.concurrent.Callable;

import javax.net.ssl.SSLHandshakeException;

import app.support.ServerClient;

public class ConnectResultCallable implements Callable<String> {

    final ConnectActivity activity;

    private String host;

    private String query;

    ConnectResultCallable(ConnectActivity connect, String s, String s1) {
        this.activity = connect;
        this.query = s1;
        this.host = s;
    }

    @Override
    public String call() {
        String s = ServerClient.getIrsaConfigUrl(host, 0);
        String s1 = ServerClient.getGuestUrl(activity.getBaseContext());
        if (activity.isWifiConnected()) {
            AppLog.log("Result : IsWifiConnect on connect page");
            try {
                s = ServerClient.fetchJson(s);
            } catch (SSLHandshakeException sslhandshakeexception) {
                s = ServerClient.fetchHttps(s1, s);
            }
        } else {
            AppLog.log("Result : !IsWifiConnect on connect page");
            s = "";
        }
        // Strip surrounding quotes and unescape embedded quotes.
        if (!"".equals(s) && s.charAt(0) == '"') {
            s = s.substring(1, s.length() - 1).replace("\\\"", "\"");
        }
        return s;
    }
}
