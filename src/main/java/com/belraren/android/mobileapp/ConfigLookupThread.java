/*
 * Worker thread that reads the remember-password setting for a key into value. It creates the
 * shared database helper if it is absent, then calls finishDatabaseAccess and notifies waiters on
 * this thread object.
 */
package com.belraren.android.mobileapp;

public class ConfigLookupThread extends Thread {
	
	final mobileapp app;
	String key = null;
	int value = 0;
	
	ConfigLookupThread(mobileapp mobileapp1, String key1) {
		super();
		app = mobileapp1;
		key = key1;
	}
	
	public void run()
	{
		// A caller that waits on this object can read value after the notify; value stays 0 when
		// the database is disabled or the helper cannot be built.
		synchronized(this)
		{
			if (app.dbEnabled) {
				if (mobileapp.dbHelper != null) {
					value = mobileapp.dbHelper.getRememberPassword(key);
				} else {
					try {
						mobileapp.dbHelper = new SqlDbHelper(app.getBaseContext());
						if (mobileapp.dbHelper != null)
							value = mobileapp.dbHelper.getRememberPassword(key);
					} catch (Exception exception) {
					}
				}
			}
			app.finishDatabaseAccess();
			notify();
		}
	}
}
