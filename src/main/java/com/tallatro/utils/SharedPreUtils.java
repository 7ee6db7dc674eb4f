/*
 * A single shared instance gives string and int access to one private preferences file. Each call
 * fetches the SharedPreferences again from the application context instead of caching it. Writes
 * use apply, so a read made straight afterwards already sees the new value.
 */
package com.tallatro.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tallatro.mockgps.LocationApplication;

/**
 * 应用唯一的存储文件 "mockgps"。每次都从 LocationApplication 取文件，所以在 Application 创建后即可使用。
 */
public class SharedPreUtils {

    private static final SharedPreUtils instance = new SharedPreUtils();

    public static SharedPreUtils getInstance() {
        return instance;
    }

    private SharedPreferences getSp() {
        return LocationApplication.getAppContext().getSharedPreferences("mockgps", Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return getSp().getString(key, def);
    }

    public void putString(String key, String value) {
        // apply() writes to disk in the background, so a process kill right after the call can
        // lose the value.
        getSp().edit().putString(key, value).apply();
    }

    public int getInt(String key, int def) {
        return getSp().getInt(key, def);
    }

    public void putInt(String key, int value) {
        getSp().edit().putInt(key, value).apply();
    }
}
