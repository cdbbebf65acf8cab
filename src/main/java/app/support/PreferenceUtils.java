package app.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Values kept in the app's default SharedPreferences (logged-in user, service URLs, self-signed flag).
 */
public final class PreferenceUtils {

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static void putString(String key, String value, Context context) {
		prefs(context).edit().putString(key, value).apply();
	}

	/** The stored text, "" when none. */
	public static String getString2(String key, Context context) {
		return prefs(context).getString(key, "");
	}

	public static void putInt(String key, int value, Context context) {
		prefs(context).edit().putInt(key, value).apply();
	}

	/** The stored number, 0 when none. */
	public static int getInt(String key, Context context) {
		return prefs(context).getInt(key, 0);
	}

	public static void putBoolean(String key, boolean value, Context context) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	/** The stored flag, false when none. */
	public static boolean getBoolean(String key, Context context) {
		return prefs(context).getBoolean(key, false);
	}
}
