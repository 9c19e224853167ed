/*
 * Wraps one private SharedPreferences file named LetoileControl behind a lazily created shared
 * instance, with typed getters and setters for strings, booleans, ints and Gson-serialized Media
 * objects. Every setter opens an editor, writes one key and calls commit, which writes
 * synchronously, so the value is stored before the call returns. Getters fall back to fixed
 * defaults when a key is absent: an empty string, false or 0.
 */
package zenbeno.in.letoilcontrol.common.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;

import zenbeno.in.letoilcontrol.model.Media;

import com.google.gson.Gson;

public class SharedPreferencesManager {

    public final String SHARED_PREFERENCE_NAME = "LetoileControl";

    private SharedPreferences sharedPreferences;
    private static SharedPreferencesManager sharedPreferenceManager = null;

    public SharedPreferencesManager(Context applicationContext) {
        sharedPreferences = applicationContext.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The first call creates the instance with the given context, and later calls return that
     * instance while ignoring their argument, so the first caller should pass an application
     * context to avoid holding on to an activity.
     */
    public static SharedPreferencesManager getInstance(Context applicationContext) {
        if (sharedPreferenceManager == null)
            sharedPreferenceManager = new SharedPreferencesManager(applicationContext);
        return sharedPreferenceManager;
    }

    public String getPreferenceValueString(String key) {
        return sharedPreferences.getString(key, "");
    }

    public void setPrefernceValueString(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public boolean getLoginStatus(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    public void setLoginStatus(String key, boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Serializes the whole Media object to JSON text with a fresh Gson instance and stores it as a
     * string preference.
     */
    public void setDownloadedMedia(String key, Media object) {
        Gson gson;
        String mediaString;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        gson = new Gson();
        mediaString = gson.toJson(object);
        editor.putString(object.getTitle(), mediaString);
        editor.commit();
    }

    /**
     * Reads the stored JSON with an empty string as the default; Gson returns null for empty
     * input, so callers get null when nothing is saved under the key.
     */
    public Media getDownloadedMedia(String key) {
        Gson gson;
        String json;
        gson = new Gson();
        json = sharedPreferences.getString(key, "");
        return gson.fromJson(json, Media.class);
    }

    public void removeSharePrefernces(String key) {
        sharedPreferences.edit().remove(key).commit();
    }

    public void setInt(String key, int value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public int getInt(String key) {
        return sharedPreferences.getInt(key, 0);
    }

    public boolean getPreferenceValueBoolean(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    public void setPrefernceValueBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
}
