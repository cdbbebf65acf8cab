/*
 * Timer task that cancels the activity's play timer if present, posts UI code 8241 at once and
 * marks the play timer inactive.
 */
package com.belraren.android.mobileapp;

import java.util.TimerTask;

public class PlaybackTimerTask extends TimerTask {
	
	final PlaybackActivity activity;
	
	public PlaybackTimerTask(PlaybackActivity a) {
		super();
		activity = a;
	}
	
	public void run() {
		if(activity.playTimer!=null)
			activity.playTimer.cancel();
		activity.sendCommandDelayedUi(8241, 0L);
		activity.playTimerActive = false;
	}
}
