/*
 * Timer task that adds one to the activity's recorded seconds on each run and posts code 12298 at
 * once.
 */
package com.belraren.android.mobileapp;

import java.util.TimerTask;

public class LiveViewCounterTask extends TimerTask {
	
	final LiveViewActivity activity;
	
	public LiveViewCounterTask(LiveViewActivity a) {
		super();
		activity = a;
	}
	
	public void run() {
		
		activity.recordSeconds++;
		activity.sendCodeDelayed(12298, 0L);
	}
}
