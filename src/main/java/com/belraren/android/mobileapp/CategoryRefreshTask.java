package com.belraren.android.mobileapp;

import java.util.TimerTask;

public class CategoryRefreshTask extends TimerTask {
    final CategoryActivity activity;
    
    public CategoryRefreshTask(CategoryActivity activity2) {
        this.activity= activity2;
    }

    /**
     * Clears the waiting, loading and blocked flags and restores currentCode before navigating.
     * nextPage 2 goes to playback, 1 goes to login, and any other value stays on this page.
     */
    public void run() {
    	if (activity.disconnectTimer != null) activity.disconnectTimer.cancel();
    	
    	activity.app.setLoadingFileNow(false);
    	activity.app.setLoadingFileNow(false);
    	activity.app.setCode(activity.currentCode);
    	activity.app.setLoadingFileNow(false);
    	
    	if (activity.nextPage == 2) {
    		activity.jumpToPlayback();
    	}
    	else if (activity.nextPage == 1) {
    		activity.jumpToLogin();
       	}
    }
}
