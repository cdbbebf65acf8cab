/*
 * Mutable name and count pair holding a SqlDbHelper reference; name starts null and count starts
 * at 0.
 */
package com.belraren.android.mobileapp;

public class ConfigEntry {
    final SqlDbHelper database;
    public String name;
    public int count;

    public ConfigEntry(SqlDbHelper database) {
        this.database = database;
        name = null;
        count = 0;
    }
}
