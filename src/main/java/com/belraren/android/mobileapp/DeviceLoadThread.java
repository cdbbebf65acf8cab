/*
 * Worker thread that looks up the user id for the key given at construction, creating the shared
 * SqlDbHelper first if there is none. It then calls finishDatabaseAccess and notifies waiters on
 * this thread object.
 */
package com.belraren.android.mobileapp;

public class DeviceLoadThread extends Thread {

    final mobileapp app;
    int result;
    String key;

    DeviceLoadThread(mobileapp app, String ip) {
        this.result = 0;
    	this.app = app;
        this.key = ip;
    }

    public void run() {
        synchronized (this) {
        	if (app.dbEnabled) {
	            if (mobileapp.dbHelper != null)
	                result = mobileapp.dbHelper.getUserId(key);
	            else {
	    	        // If construction throws, dbHelper stays null and result stays 0.
	    	        try {
	    	            mobileapp.dbHelper = new SqlDbHelper(app.getBaseContext());
	    		    } catch (Exception exc) {
	    		    }
	    		    if (mobileapp.dbHelper != null)
	    		        result = mobileapp.dbHelper.getUserId(key);	            	
	            }
        	}
            app.finishDatabaseAccess();            
            // Runs even when dbEnabled is false, so a waiter is always woken.
            notify();
        }
    }
}
