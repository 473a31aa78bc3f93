/*
 * init must run before any getSP call, because getSP reads the stored context and would throw a
 * NullPointerException if it were still null. Each getSP call wraps a new SP around the named
 * private preferences file. Wrappers made for the same name see the same data.
 */
package com.xd.cn.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences of one name, in the application context given to init.
 */
public class SP {
    /**
     * Holds the application context, not the caller's activity, so this static field keeps no
     * activity alive.
     */
    private static Context sContext;

    private final SharedPreferences mPreferences;

    private SP(SharedPreferences preferences) {
        this.mPreferences = preferences;
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static SP getSP(String name) {
        return new SP(sContext.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public String getString(String key, String def) {
        return mPreferences.getString(key, def);
    }

    public void putString(String key, String value) {
        // apply() writes to disk asynchronously, but getters see the new value at once.
        mPreferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return mPreferences.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int def) {
        return mPreferences.getInt(key, def);
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public void clear() {
        mPreferences.edit().clear().apply();
    }
}
