/*
 * Background thread that saves playback settings (start time, file path, position, count and mode)
 * through the static database helper, creating the helper if none exists yet. finishDatabaseAccess
 * and notify run on every path, including when the database is disabled.
 */
package com.belraren.android.mobileapp;

public class PlaybackLoadThread extends Thread {
    final mobileapp app;
    String filePath;
    int position;
    long startTime;
    int count;
    String mode;

    PlaybackLoadThread(mobileapp mobileappVar, long j, String str, int i, int i2, String str2) {
        this.app = mobileappVar;
        this.startTime = j;
        this.filePath = str;
        this.position = i;
        this.count = i2;
        this.mode = str2;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        synchronized (this) {
            if (this.app.dbEnabled) {
                if (mobileapp.dbHelper != null) {
                    mobileapp.dbHelper.updateSettingInfo(this.startTime, this.filePath, this.position, this.count, this.mode);
                } else {
                    try {
                        // A failed construction is swallowed and leaves dbHelper null, so the
                        // check below skips the update.
                        mobileapp.dbHelper = new SqlDbHelper(this.app.getBaseContext());
                    } catch (Exception unused) {
                    }
                    if (mobileapp.dbHelper != null) {
                        mobileapp.dbHelper.updateSettingInfo(this.startTime, this.filePath, this.position, this.count, this.mode);
                    }
                }
            }
            this.app.finishDatabaseAccess();
            notify();
        }
    }
}
