/*
 * Keeps config strings in memory in front of the private SharedPreferences file "snap_vpn_sp".
 * Every method is synchronized on the single instance, so the map and the file are updated
 * together. A read loads a key once, caching null when it is missing. A write updates the map and
 * commits to the file synchronously.
 */
package com.garvira.vpn.proxy.mask.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class ConfigCache {
    private HashMap<String, String> cache = new HashMap<>();

    private SharedPreferences preferences;
    private static ConfigCache instance;

    private ConfigCache(Context context) {
        preferences = context.getSharedPreferences("snap_vpn_sp", Context.MODE_PRIVATE);
    }

    /**
     * Only the context from the first call is used. Later calls get the same instance whatever
     * context they pass.
     */
    static synchronized ConfigCache getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigCache(context);
        }
        return instance;
    }


    /**
     * Loads each requested key that is not yet cached, then builds the cursor from the whole
     * cache. The cursor copies only the requested keys.
     */
    synchronized ConfigCursor queryConfigs(String[] requestedColumn) {
        String value;
        for (int i = 0; i < requestedColumn.length; i++) {
            String key = requestedColumn[i];
            // 缓存中没有
            if (!cache.containsKey(key)) {
                value = preferences.getString(key, null);
                cache.put(key, value);
            }
        }
        return new ConfigCursor(requestedColumn, cache);
    }


    /**
     * The cache is updated before commit, and commit blocks until the preferences are written. A
     * failed commit (its boolean result is ignored) leaves the cache holding the new value.
     */
    synchronized void putValue(String key, String value) {
        cache.put(key, value);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }


    synchronized String getValue(String key) {
        String value;
        // A missing key is cached as null. containsKey is then true, so later reads return null
        // without checking the preferences again.
        if (!cache.containsKey(key)) {
            value = preferences.getString(key, null);
            cache.put(key, value);
        } else {
            value = cache.get(key);
        }
        return value;
    }
}
