/*
 * Fetches the assignable device list for a group and filter on a worker thread, creating the
 * shared static database helper when it is missing. The result lands in devices, which stays an
 * empty list when the database is disabled or the helper cannot be built.
 */
package com.belraren.android.mobileapp;

import java.util.ArrayList;

public class AssignDeviceListTask extends Thread {
	final mobileapp owner;
	ArrayList devices = new ArrayList();
	Integer groupId;
	String filter;

	AssignDeviceListTask(mobileapp owner, Integer groupId, String filter) {
		this.owner = owner;
		this.groupId = groupId;
		this.filter = filter;
	}

	public void run() {
		synchronized (this) {
			if (owner.dbEnabled) {
				if (mobileapp.dbHelper != null) {				
					devices = mobileapp.dbHelper.getAssignDeviceList(groupId, filter);
				} else {
					try {
						mobileapp.dbHelper = new SqlDbHelper(owner.getBaseContext());
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (mobileapp.dbHelper != null) {
						owner.dbEnabled = true;
						devices = mobileapp.dbHelper.getAssignDeviceList(groupId, filter);
					}
				}
			} else {
				AppLog
						.log("Result : " + ("getAssignDeviceList failed."));
			}
			
			// Runs on every path, so the owner hears that database access ended even when nothing
			// was loaded.
			owner.finishDatabaseAccess();
			notify();
		}
	}

	
}
