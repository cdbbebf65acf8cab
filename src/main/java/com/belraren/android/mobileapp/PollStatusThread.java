/*
 * Thread that reads the Wi-Fi mode into value when the database is enabled and a helper exists,
 * leaving 0 otherwise, then finishes database access and notifies waiters.
 */
package com.belraren.android.mobileapp;

public class PollStatusThread extends Thread {

	final mobileapp app;
	int value = 0;
	
	public PollStatusThread(mobileapp mobileapp1) {
		super();
		app = mobileapp1;
	}
	
	public void run()
	{
		synchronized(this)
		{
			if (app.dbEnabled) {
				if (mobileapp.dbHelper != null)
					value = mobileapp.dbHelper.getBwcWifiMode();
			}
			
			app.finishDatabaseAccess();
			notify();
		}
		return;
	}

}
