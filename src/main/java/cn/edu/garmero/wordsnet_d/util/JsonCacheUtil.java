package cn.edu.garmero.wordsnet_d.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads JSON objects kept as strings in the preferences.
 */
public class JsonCacheUtil {

    /** The parsed object, or null for a null, empty or malformed string. */
    public static JSONObject parseObject(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static JSONObject read(String json) {
        return parseObject(json);
    }
}
