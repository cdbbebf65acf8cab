/*
 * Value holder for one stored server with its index, name, url, path and key, plus the SqlDbHelper
 * passed in; the constructor overwrites each default of 0 or null with the given argument.
 */
package com.belraren.android.mobileapp;

public class ServerRecord {
    final SqlDbHelper database;
    public int index = 0;
    public String name  = null;
    public String url = null;
    public String path = null;
    public String key = null;

    public ServerRecord(SqlDbHelper database, int Idx, String name, String url, String path, String key) {
        this.database = database;
        this.index = Idx;
        this.name = name;
        this.url  = url;
        this.path  = path;
        this.key  = key;
    }
}
