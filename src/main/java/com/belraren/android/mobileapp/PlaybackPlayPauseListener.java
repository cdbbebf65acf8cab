/*
 * Logs to the activity's result view, then forwards each play/pause click to onPlayPressed.
 */
package com.belraren.android.mobileapp;

import android.view.View;

class PlaybackPlayPauseListener implements View.OnClickListener {
	final PlaybackActivity activity;

	PlaybackPlayPauseListener(PlaybackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		AppLog.writeLog(activity.resultView, "playbackactivity PlayandPauseFunc");
		activity.onPlayPressed();
	}
}
