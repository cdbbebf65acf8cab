package com.belraren.android.mobileapp;

/**
 * Prunes the log directory to its newest files for AppLog.runProbe, then wakes the caller.
 */
class UnitProbeThread extends Thread {

	@Override
	public void run() {
		synchronized (this) {
			new AppLog().pruneOldLogs();
			notify();
		}
	}
}
