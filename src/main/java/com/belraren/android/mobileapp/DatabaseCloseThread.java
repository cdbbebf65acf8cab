/*
 * Reads the Wi-Fi mode password into text through the shared static dbHelper, creating that helper
 * if it is absent, then closes and nulls it; run notifies on this thread's monitor when done,
 * which wakes a caller waiting on it.
 */
package com.belraren.android.mobileapp;

public class DatabaseCloseThread extends Thread{

	final mobileapp app;
	/**
	 * Stays empty when dbEnabled is false.
	 */
	String text = "";

	public DatabaseCloseThread(mobileapp app){
		this.app = app;
	}
	
	@Override
	public void run(){
		synchronized(this){
			if(app.dbEnabled){
				if(mobileapp.dbHelper != null){
					text = mobileapp.dbHelper.getWifiModePassword();
				}else{
					mobileapp.dbHelper = new SqlDbHelper(app.getBaseContext());
					if(mobileapp.dbHelper != null){
						text = mobileapp.dbHelper.getWifiModePassword();
					}
				}
			}
			// always release the shared helper once read
			if(mobileapp.dbHelper != null){
				mobileapp.dbHelper.close();
				mobileapp.dbHelper = null;
			}
			notify();
		}
	}
	
	
}
