/*
 * Exposes config values as a read-only cursor: each requested key is one column, and getString on
 * that column's index returns its value. The names and values are copied from the cache when the
 * cursor is built, so later cache writes do not show up in it. The numeric getters return 0
 * whatever is stored.
 */
package com.garvira.vpn.proxy.mask.utils;

import android.database.AbstractCursor;

import com.garvira.commonlibrary.util.Logger;

import java.util.HashMap;

public class ConfigCursor extends AbstractCursor {

    private String[] columnNames;
    private HashMap<String, String> columnValues = new HashMap<>();

    ConfigCursor(String[] columns, HashMap<String, String> cache) {
        loadColumns(columns, cache);
    }

    private void loadColumns(String[] columns, HashMap<String, String> cache) {
        columnNames = new String[columns.length];
        System.arraycopy(columns, 0, columnNames, 0, columns.length);

        for (int i = 0; i < columns.length; i++) {
            String key = columns[i];
            String value;
            // With a null cache, columnValues stays empty and getString returns null for every
            // column.
            if (cache != null) {
                value = cache.get(key);
                columnValues.put(key, value);
            }
        }
    }


    @Override
    public void close() {
        super.close();
    }

    @Override
    public int getCount() {
        // The row count equals the number of columns, e.g. three requested keys give a count of 3.
        return (columnNames != null) ? columnNames.length : 0;
    }

    @Override
    public String[] getColumnNames() {
        return (columnNames != null) ? columnNames : null;
    }

    @Override
    public String getString(int column) {
        // An index past the last column logs an error and returns "" rather than throwing. Only
        // the upper bound is checked.
        if (column >= columnNames.length) {
            Logger.error("ConfigCursor Column Out Of Index");
            return "";
        }
        String name = columnNames[column];
        return columnValues.get(name);
    }

    /**
     * Returns 0 whatever is stored. Callers must read the text with getString and parse it
     * themselves.
     */
    @Override
    public short getShort(int column) {
        return 0;
    }

    @Override
    public int getInt(int column) {
        return 0;
    }

    @Override
    public long getLong(int column) {
        return 0;
    }

    @Override
    public float getFloat(int column) {
        return 0;
    }

    @Override
    public double getDouble(int column) {
        return 0;
    }

    @Override
    public boolean isNull(int column) {
        // True for a key with no stored value. An index past the end gives "" from getString, so
        // it reports false.
        return getString(column) == null;
    }
}
