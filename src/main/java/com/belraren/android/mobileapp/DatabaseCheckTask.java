/*
 * Loads incidents for a target through the shared static database helper on a worker thread. It
 * creates the helper if needed and closes and clears it afterwards. success stays false when the
 * database is disabled or no helper exists.
 */
package com.belraren.android.mobileapp;

public class DatabaseCheckTask extends Thread {
	final mobileapp owner;
	boolean success = false;
	String target;
	
	DatabaseCheckTask(mobileapp owner, String target) {
		this.owner = owner;
		this.target = target;
	}

	public void run() {
		synchronized (this) {		
			if (owner.dbEnabled) {
				if (mobileapp.dbHelper == null) {
					try {
						mobileapp.dbHelper = new SqlDbHelper(owner.getBaseContext());
					} catch (Exception e) {
						notify();
					}			
				}		
				if (mobileapp.dbHelper != null) {
					success = mobileapp.dbHelper.loadIncidents(target);
				}
				
			}
			
			// Closing the shared helper and setting it to null means the next task that needs it
			// must create a new one.
			if (mobileapp.dbHelper != null) {
				mobileapp.dbHelper.close();
				mobileapp.dbHelper = null;
			}

			notify();
		}
	}

}
