/*
 * Worker thread that reads the last account's user id into index, creating the shared SqlDbHelper
 * first if there is none. It then calls finishDatabaseAccess and notifies waiters on this thread
 * object while holding its monitor.
 */
package com.belraren.android.mobileapp;

public class DeviceIndexThread extends Thread {
    final mobileapp app;
    int index;

    public DeviceIndexThread(mobileapp app) {
        this.index = 0;
    	this.app = app;
    }

    public void run() {
        synchronized (this) {
        	if (app.dbEnabled) {
	            if (mobileapp.dbHelper != null)
	                index = mobileapp.dbHelper.getUserIdFromLastAccount();
	            else {
	    	        // If construction throws, dbHelper stays null and index stays 0.
	    	        try {
	    	            mobileapp.dbHelper = new SqlDbHelper(app.getBaseContext());
	    		    } catch (Exception exc) {
	    		    }
	    		    if (mobileapp.dbHelper != null)
	    		        index = mobileapp.dbHelper.getUserIdFromLastAccount();
	            }
        	}
        	app.finishDatabaseAccess();
            // Runs even when dbEnabled is false, so a waiter is always woken.
            notify();
        }
    }
}
