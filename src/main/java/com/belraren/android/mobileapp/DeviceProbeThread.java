/*
 * Worker thread that sets the static apMode and stationMode flags. Stored wifi mode 1 selects AP
 * mode (apMode 1, stationMode 0), and any other value selects station mode. The database is
 * queried only when dbHelper was still null; an existing helper means station mode without a
 * query.
 */
package com.belraren.android.mobileapp;

public class DeviceProbeThread extends Thread {
    final mobileapp app;
    int result;

    public DeviceProbeThread(mobileapp app) {
        this.result = 0;
    	this.app = app;
    }

    public void run() {
    	synchronized (this) {
    		if (app.dbEnabled) {
	    		if (mobileapp.dbHelper == null) {
			        try {
			            mobileapp.dbHelper = new SqlDbHelper(app.getBaseContext());
				    } catch (Exception exc1) {
				    }
			        // When helper construction threw, both mode flags keep their previous values.
			        if (mobileapp.dbHelper != null) {
			           result = mobileapp.dbHelper.getWifiMode();
			           if(result== 1) {
			        	   mobileapp.apMode = 1;
			        	   mobileapp.stationMode = 0;
			           }
			           else {
			        	   // Both branches set apMode 0, so 2 and every other non-1 value end up
			        	   // in station mode.
			        	   if(result== 2)
			        		   mobileapp.apMode = 0;
			        	   else
			        		   mobileapp.apMode = 0;
			        	   mobileapp.stationMode = 1;
			           }
			        }
			    } else {
			        mobileapp.apMode = 0;
			        mobileapp.stationMode = 1;
			    }
	    		// Only reached when dbEnabled is true; otherwise nothing notifies a thread waiting
	    		// on this object.
	    		app.finishDatabaseAccess();
    			
	    		notify();
	    	}        
        }
    }
}
