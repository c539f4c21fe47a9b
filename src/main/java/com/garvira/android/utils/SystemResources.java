/*
 * Reports two device totals: physical memory in bytes from ActivityManager, and the byte size of
 * the data partition from StatFs.
 */
package com.garvira.android.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class SystemResources {
    /*Retrieve Total Physical Memory*/
    public static long getTotalMemory(Context activity) {
        ActivityManager actManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        return memInfo.totalMem;
    }

    /*get total storage */
    public static long getTotalStorage() {
        File path = Environment.getDataDirectory();
        StatFs stats = new StatFs(path.getPath());
        // The long getters exist from API 18 (JELLY_BEAN_MR2); older releases fall back to the int
        // getters.
        long blockSize = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? stats.getBlockSizeLong() : stats.getBlockSize();
        long totalBlocks = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? stats.getBlockCountLong() : stats.getBlockCount();
        // Both factors are long, so the product does not wrap as an int would; for example,
        // 4096-byte blocks times 2,000,000 blocks gives 8,192,000,000 bytes.
        return totalBlocks*blockSize;
    }
}
