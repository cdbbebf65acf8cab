/*
 * The work runs under the thread object's own monitor, so a caller waiting on it is woken by
 * notify only after the save and finishDatabaseAccess are done.
 */
package com.belraren.android.mobileapp;

/**
 * Stores the given status and, in an active session, saves it for the server URL.
 */
public class StatusSaveThread extends Thread {

	final mobileapp app;
	String serverUrl;
	int state;
	
	StatusSaveThread(mobileapp mobileApp, String serverUrl, int state) {
		super();
		app = mobileApp;
		this.serverUrl = serverUrl;
		this.state = state;
	}

	@Override
	public void run() {
		synchronized (this) {
			// lastStatus is updated even when dbEnabled is false; a helper created below is cached
			// in the static dbHelper, and if creating it throws, the save is skipped without
			// notice.
			mobileapp.lastStatus = state;
			if (app.dbEnabled){
				SqlDbHelper currentHelper = mobileapp.dbHelper;
				if (currentHelper != null) {
					currentHelper.setRememberPassword(serverUrl, state);
				}	else {
					try {
						SqlDbHelper newHelper = new SqlDbHelper(app.getBaseContext());
						mobileapp.dbHelper = newHelper;
						if (newHelper != null)
							newHelper.setRememberPassword(serverUrl, state);
					} catch (Exception fail) {

					}
				}
			}

			app.finishDatabaseAccess();
			notify();
		}
	}
}
