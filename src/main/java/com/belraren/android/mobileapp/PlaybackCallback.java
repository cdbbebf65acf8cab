/*
 * Input callback that leaves playback and always returns true. If backToCameraList is set, it
 * clears that flag, turns off the app's playback flags, restores the saved camera list state and
 * returns to the camera list. Otherwise it sets jumpPage to 2 and exits playback.
 */
package com.belraren.android.mobileapp;

import app.support.InputCallback;

class PlaybackCallback implements InputCallback {
	final PlaybackActivity playbackActivity;
	
	PlaybackCallback(PlaybackActivity playbackActivity) {
		this.playbackActivity = playbackActivity;
	}
	
	@Override
	public boolean accept(String anotherPin) {
		if (this.playbackActivity.backToCameraList) {
			this.playbackActivity.backToCameraList = false;
			this.playbackActivity.globalApp.setPlaybackActive(false);
			this.playbackActivity.globalApp.restoreCameraListState(this.playbackActivity.cameraListState);
			this.playbackActivity.globalApp.setPlaybackRequested(false);
			String logMessage = "Result :playack jump to camera list page ";
			AppLog.writeLog(this.playbackActivity.resultView, logMessage);
			this.playbackActivity.returnToCameraList();
			return true;
		}
		this.playbackActivity.jumpPage = 2;
		this.playbackActivity.exitPlayback();
		return true;
	}
}
