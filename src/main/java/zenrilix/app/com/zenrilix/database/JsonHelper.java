/*
 * Static wrappers around org.json getters that catch any exception and return a default instead:
 * "" for strings, 0 for longs and the caller's fallback for booleans. A missing key, a value of
 * the wrong type and a null JSONObject therefore all produce that default.
 */
package zenrilix.app.com.zenrilix.database;

import org.json.JSONObject;

public class JsonHelper {
    public static String getStringFromJsonObject(JSONObject jsonObject, String key) {
        String output = "";
        try {
            output = jsonObject.getString(key);
        } catch (Exception ignored) {

        }
        return output;
    }

    public static boolean getBooleanFromJsonObject(JSONObject jsonObject, String key, boolean fallback) {
        boolean output = fallback;
        try {
            output = jsonObject.getBoolean(key);
        } catch (Exception ignored) {

        }
        return output;
    }

    public static long getLongFromJsonObject(JSONObject jsonObject, String key) {
        long output = 0;
        try {
            output = jsonObject.getLong(key);
        } catch (Exception ignored) {

        }
        return output;
    }
}
