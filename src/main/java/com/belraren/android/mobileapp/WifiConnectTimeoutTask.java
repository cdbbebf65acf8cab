/*
 * Logs to the camera list's result view, cancels apTimer when it is set so that timer runs no
 * further tasks, then sends message 17958 with result -1 through sendUiCommand.
 */
package com.belraren.android.mobileapp;

import app.remote.RemoteMessage;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Stops the Wi-Fi connect timer and reports that the connection failed.
 */
public class WifiConnectTimeoutTask extends TimerTask {
	
	final CameraListActivity activity;
	
	public WifiConnectTimeoutTask(CameraListActivity cameraListSelf) {
		super();
		activity = cameraListSelf;
	}
	
	@Override
	public void run() {
		AppLog.writeLog(activity.resultView, "Result:WifiConnectTimerTask ");
		Timer wifiTimer = activity.apTimer;
		if (wifiTimer != null) {
		wifiTimer.cancel();
		}
		RemoteMessage timeout = new RemoteMessage(17958);
		timeout.putInt("result", -1);
		activity.sendUiCommand(timeout);
	}

}
