/*
 * Moves from the category screen to live view: sets nextPage to 5, unregisters and clears
 * screenReceiver, starts LiveViewActivity, finishes the current activity, applies a slide
 * transition, then notifies waiters on this thread.
 */
package com.belraren.android.mobileapp;

import android.content.Intent;

import com.belraren.android.mobileappBWC.R;

public class LiveViewLaunchThread extends Thread{
	
	final CategoryActivity activity;

	public LiveViewLaunchThread(CategoryActivity cate){
		this.activity = cate;
	}

	@Override
	public void run(){
		synchronized (this){
			activity.nextPage = 5;
			activity.unregisterReceiver(activity.screenReceiver);
			activity.screenReceiver = null;
			Intent i = new Intent(activity, LiveViewActivity.class);
			activity.startActivity(i);
			activity.finish();
			// Called right after startActivity and finish, which is where Android applies a custom
			// transition.
			activity.overridePendingTransition(R.transition.pull_in_right, R.transition.push_out_left);
			notify();
		}
	}
	
}
