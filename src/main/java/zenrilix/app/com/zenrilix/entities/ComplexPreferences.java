package zenrilix.app.com.zenrilix.entities;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * Keeps whole objects in a SharedPreferences file, each one as JSON under its key. putObject only
 * stages the value; commit writes the staged values to the file.
 */
public class ComplexPreferences {

    private static final Gson GSON = new Gson();

    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    private ComplexPreferences(Context context, String name, int mode) {
        preferences = context.getSharedPreferences(name, mode);
        editor = preferences.edit();
    }

    /**
     * Each call returns a new instance with its own pending edits. The file is shared, so values
     * committed through one instance are read by the others.
     */
    public static ComplexPreferences getComplexPreferences(Context context, String name, int mode) {
        return new ComplexPreferences(context, name, mode);
    }

    /**
     * A null object removes the key.
     */
    public void putObject(String key, Object object) {
        if (object == null) {
            editor.remove(key);
        } else {
            editor.putString(key, GSON.toJson(object));
        }
    }

    public void commit() {
        editor.commit();
    }

    /**
     * Returns null when the key holds nothing. JSON that does not fit the class throws, as Gson
     * does.
     */
    public <T> T getObject(String key, Class<T> objectClass) {
        String json = preferences.getString(key, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return GSON.fromJson(json, objectClass);
    }
}
