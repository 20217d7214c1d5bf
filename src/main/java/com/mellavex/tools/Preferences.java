package com.mellavex.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(ValueKeeper.APP_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringPref(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static String getStringPref(Context context, String key) {
        return getStringPref(context, key, "");
    }

    public static void setStringPref(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBooleanPref(Context context, String key) {
        return getBooleanPref(context, key, false);
    }

    public static boolean getBooleanPref(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void setBooleanPref(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
