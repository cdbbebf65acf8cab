/*
 * Background thread that fills results with the assigned ids that the database helper returns for
 * the given id and query. It creates the static helper on first use. If the database is disabled,
 * it returns at once with an empty list and does not call notify.
 */
package com.belraren.android.mobileapp;

import java.util.ArrayList;

public class MediaLoadThread extends Thread {
    final mobileapp app;
    Integer id;
    String query;
    ArrayList results = new ArrayList();

    MediaLoadThread(mobileapp mobileappVar, Integer num, String str) {
        this.app = mobileappVar;
        this.id = num;
        this.query = str;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        synchronized (this) {
            if (!this.app.dbEnabled) {
                return;
            }
            if (mobileapp.dbHelper != null) {
                this.results = mobileapp.dbHelper.getAssignedBwcIds(this.id, this.query);
            } else {
                // A failure in building the helper or in running the query is swallowed, and
                // results keeps its initial empty list. finishDatabaseAccess and notify still run
                // afterwards.
                try {
                    mobileapp.dbHelper = new SqlDbHelper(this.app.getBaseContext());
                    if (mobileapp.dbHelper != null) {
                        this.results = mobileapp.dbHelper.getAssignedBwcIds(this.id, this.query);
                    }
                } catch (Exception unused) {
                }
                // Only signalled when the database helper had to be created here
                this.app.finishDatabaseAccess();
                notify();
            }
        }
    }
}
