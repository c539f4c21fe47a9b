/*
 * Closes any number of streams in one call; null entries are skipped, and an IOException from one
 * close does not stop the rest.
 */
package com.garvira.android.utils;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {
    /**
     * Closes each non-null stream, ignoring failures.
     */
    public static void closeQuietly(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable == null) continue;
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
