package com.normevik.nashamuktbharatabhiyaan.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings (login state, user id and type, the camera's capture URI) as strings.
 */
public class MyPreferences {

    private final SharedPreferences preferences;

    public MyPreferences(Context context) {
        preferences = context.getSharedPreferences("NashaMuktBharatAbhiyaanPrefs", Context.MODE_PRIVATE);
    }

    public void savePref(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getPref(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * Forgets every saved value, as at logout.
     */
    public void clearPrefs() {
        preferences.edit().clear().apply();
    }
}
