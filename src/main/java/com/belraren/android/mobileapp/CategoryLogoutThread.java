/*
 * Logs out from the category screen: unregisters and clears its screen receiver, starts the login
 * activity, finishes the category screen, then wakes any thread waiting on this thread object.
 */
package com.belraren.android.mobileapp;

import android.content.Intent;

import com.belraren.android.mobileappBWC.R;

public class CategoryLogoutThread extends Thread {

	final CategoryActivity activity;
	
	public CategoryLogoutThread(CategoryActivity categoryActivity) {
		super();
		activity = categoryActivity;
	}

	@Override
	public void run() {
		synchronized (this) {
			activity.unregisterReceiver(activity.screenReceiver);
			activity.screenReceiver = null;
			Intent i = new Intent(activity, LoginActivity.class);
			activity.startActivity(i);
			activity.finish();
			activity.overridePendingTransition(R.transition.pull_in_left, R.transition.push_out_right);
			notify();
		}
	}
}
