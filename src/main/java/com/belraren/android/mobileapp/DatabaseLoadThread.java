/*
 * Reads the last login name into result through the shared static dbHelper, creating it if absent,
 * then calls finishDatabaseAccess and notifies waiters on this thread's monitor.
 */
package com.belraren.android.mobileapp;

public class DatabaseLoadThread extends Thread{
	
	final mobileapp app;
	String result = null;
	
	public DatabaseLoadThread(mobileapp app){
		this.app = app;
	}
	
	@Override
	public void run(){
		synchronized(this){
			if(app.dbEnabled){
				if(mobileapp.dbHelper != null){
					result = mobileapp.dbHelper.getLastLoginName();
				}else{
					// A failure while creating the helper is swallowed and leaves result null, the
					// same value it keeps when dbEnabled is false.
					try{
						mobileapp.dbHelper = new SqlDbHelper(app.getBaseContext());
						if(mobileapp.dbHelper != null){
							result = mobileapp.dbHelper.getLastLoginName();
						}
					}catch(Exception e){

					}
				}
			}
			app.finishDatabaseAccess();
			notify();
		}
	}

}
