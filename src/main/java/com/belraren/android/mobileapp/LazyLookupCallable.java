/*
 * Callable that looks up the stored account password for key, creating the shared static
 * SqlDbHelper on first use and marking the database enabled; it returns an empty string when no
 * helper exists.
 */
package com.belraren.android.mobileapp;

import java.util.concurrent.Callable;

public class LazyLookupCallable implements Callable<String> {
    final mobileapp app;
    public String key;

    public LazyLookupCallable(mobileapp mobileapp, String s) {
        this.app = mobileapp;
        key = s;
    }

    @Override
    public String call() {
        if (mobileapp.dbHelper == null) {
            mobileapp.dbHelper = new SqlDbHelper(app.getBaseContext());
            app.dbEnabled = true;
        }
        String s = "";
        if (mobileapp.dbHelper != null)
            s = mobileapp.dbHelper.getAccountPassword(key);
        return s;
    }
}
