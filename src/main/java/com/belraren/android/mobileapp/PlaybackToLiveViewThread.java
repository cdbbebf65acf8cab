/*
 * Thread that leaves playback for LiveViewActivity, finishing the current activity with a slide
 * transition and notifying any waiter on this thread object once the switch is issued.
 */
package com.belraren.android.mobileapp;

import android.content.Intent;

import com.belraren.android.mobileappBWC.R;

public class PlaybackToLiveViewThread extends Thread {
	
	final PlaybackActivity activity;
	
	public PlaybackToLiveViewThread(PlaybackActivity thisActivity) {
		super();
		activity = thisActivity;
	}
	
	public void run()
	{
		synchronized(this)
		{
			// Order: stop playback, reset state, set jumpPage, unregister the receiver, then start
			// live view.
			if(activity.isPlayingFileNow)
                activity.pausePlayback();
			activity.resetPlaybackState();
            activity.jumpPage = 5;
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so screenReceiver must still be registered here.
            activity.unregisterReceiver(activity.screenReceiver);
            Intent intent = new Intent(activity, LiveViewActivity.class);
            activity.startActivity(intent);
            activity.finish();
            // overridePendingTransition is called right after startActivity and finish, which is
            // where Android applies the given animations.
            activity.overridePendingTransition(R.transition.pull_in_right, R.transition.push_out_left);
            notify();
		}
		return;
	}
}
