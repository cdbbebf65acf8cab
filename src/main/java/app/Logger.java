package app;

import android.util.Log;

/**
 * The app's log: level 0 error, 1 warning, 2 info, 3 debug, 4 and above verbose.
 */
public final class Logger {

	public static void log(String tag, String msg, int level) {
		switch (level) {
			case 0: Log.e(tag, msg); break;
			case 1: Log.w(tag, msg); break;
			case 2: Log.i(tag, msg); break;
			case 3: Log.d(tag, msg); break;
			default: Log.v(tag, msg); break;
		}
	}

	/**
	 * Two hex digits and a space per byte.
	 */
	public static String bytesToString(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02x ", b & 0xff));
		}
		return sb.toString();
	}
}
