/*
 * Backs AppConfig's storage through a content provider. getType returns the value for the key in
 * the URI's last path segment. insert stores the config_key/config_value pair, and query returns a
 * ConfigCursor with the projection as keys. Every call goes through the ConfigCache singleton set
 * in onCreate. Until onCreate has run, reads return null and writes are dropped. delete and update
 * do nothing.
 */
package com.garvira.vpn.proxy.mask.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class VpnConfigProvider extends ContentProvider {
    private ConfigCache configCache;

    @Override
    public String getType(Uri uri) {
        String key = uri.getLastPathSegment();
        String value = null;
        if(configCache != null) {
            value = configCache.getValue(key);
        }
        return value;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Casts both entries to String. insert always returns null, whether or not the value was
        // stored.
        String key = (String) values.get("config_key");
        String value = (String) values.get("config_value");
        if(configCache != null) {
            configCache.putValue(key, value);
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        configCache = ConfigCache.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        if(configCache != null) {
            // The projection serves as the list of keys to read. The URI, selection and sort order
            // are ignored.
            cursor = configCache.queryConfigs(projection);
        }
        return cursor;
    }

    /**
     * @return 0 delete failure
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * @return 0 update failure
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

}
