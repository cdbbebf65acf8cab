package app.support;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a server reply into a JSON object. Callers strip a reply sent as a quoted JSON string
 * (outer quotes, \" escapes) before they pass it here.
 */
public final class JsonParser {

	public static JSONObject parseObject(String json) throws JSONException {
		return new JSONObject(json);
	}
}
