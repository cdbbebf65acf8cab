package com.belraren.android.mobileapp;

import java.util.TimerTask;

public class LiveViewTimerTask extends TimerTask {
	
	final LiveViewActivity activity;
	
	public LiveViewTimerTask(LiveViewActivity a) {
		super();
		activity = a;
	}
	
	/**
	 * Cancels checkTimer first so that it schedules nothing further; the UI post happens only
	 * while not stopped.
	 */
	public void run() {
		if(activity.checkTimer!=null)
    	{
			activity.checkTimer.cancel();
    	}
    	if(!activity.stopped)
    	{
    		activity.sendCommandDelayedUi(8224, 0L);
    	}
	}
}
