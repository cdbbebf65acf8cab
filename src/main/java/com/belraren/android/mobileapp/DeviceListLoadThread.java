/*
 * Worker thread that loads the server info list from the database into deviceList, building the
 * shared helper when it is absent, and notifies waiters on this object when done.
 */
package com.belraren.android.mobileapp;

import java.util.ArrayList;

public class DeviceListLoadThread extends Thread{
	
	final mobileapp app;
	ArrayList deviceList = new ArrayList();
	
	public DeviceListLoadThread(mobileapp mobileapp) {
		super();
		app = mobileapp;
	}
	
	public void run() {
		synchronized(this)
		{
			// With the database disabled, neither finishDatabaseAccess nor notify is called, and
			// deviceList keeps its empty initial list.
			if (app.dbEnabled) {
				if (mobileapp.dbHelper != null) {
					deviceList = mobileapp.dbHelper.getServerInfoList();
					app.finishDatabaseAccess();
				} else {
					try {
						mobileapp.dbHelper = new SqlDbHelper(app.getBaseContext());
						if (mobileapp.dbHelper != null)
							deviceList = mobileapp.dbHelper.getServerInfoList();
					} catch (Exception exception) {
					} catch (Throwable throwable) {
						// For a non-Exception throwable, access is finished and waiters are woken
						// before it is rethrown.
						app.finishDatabaseAccess();
						notify();
						throw throwable;
					}
					app.finishDatabaseAccess();
				}
				notify();
			}
		}
	}
}
