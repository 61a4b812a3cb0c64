package ru.syrelio.main.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ru.syrelio.main.CabbeeApplication;

public class PreferencesHelper {
    public static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void setPref(String key, String value) {
        getPrefs(CabbeeApplication.getContext()).edit().putString(key, value).apply();
    }

    public static void setPref(String key, int value) {
        getPrefs(CabbeeApplication.getContext()).edit().putInt(key, value).apply();
    }
}
