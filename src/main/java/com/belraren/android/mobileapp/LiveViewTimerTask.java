package com.belraren.android.mobileapp;

import java.util.TimerTask;

public class LiveViewTimerTask extends TimerTask {
	
	final LiveViewActivity activity;
	
	public LiveViewTimerTask(LiveViewActivity a) {
		super();
		activity = a;
	}
	
	/**
	 * Cancels tokenTimer first so that it schedules nothing further; the UI post happens only
	 * while the token is not accepted.
	 */
	public void run() {
		if(activity.tokenTimer!=null)
    	{
			activity.tokenTimer.cancel();
    	}
    	if(!activity.tokenAccepted)
    	{
    		activity.sendCodeDelayed(8224, 0L);
    	}
	}
}
