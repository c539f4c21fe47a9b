/*
 * Static helpers for cache-file I/O, the app version code, network state, a TCP reachability
 * probe, hex hashing and the device ANDROID_ID. The VPN service's timer check calls
 * isNetworkAvailable and then isInternetReachable. Cache files live in the context's cache
 * directory and are replaced whole on each write.
 */
package com.valdetor.lib.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.garvira.commonlibrary.util.AnalyticsTracker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SystemUtils {
    /**
     * Null or empty data, or a null context, writes nothing and leaves any existing file in place.
     */
    public static void writeCacheFile(Context context, String data, String name) {
        if (TextUtils.isEmpty(data) || context == null) {
            return;
        }
        String cacheFilePath = context.getCacheDir().getAbsolutePath() + File.separator + name;
        File cacheFile = new File(cacheFilePath);
        if (cacheFile.exists()) {
            cacheFile.delete();
        }
        FileOutputStream fFos = null;
        try {
            fFos = new FileOutputStream(cacheFile);
            // Encodes with the platform default charset, which is UTF-8 on Android; readCacheFile
            // decodes with the same default.
            byte[] buffer = data.getBytes();
            fFos.write(buffer, 0, buffer.length);
            fFos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fFos != null) {
                try {
                    fFos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns 0 when the package lookup throws.
     */
    public static int getVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        int versionCode = 0;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Checks only isAvailable; getNetworkConnected also requires isConnected, returning false
     * whenever there is no active network.
     */
    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()) {
            return true;
        }
        return false;
    }

    public static Boolean getNetworkConnected(Context ctx) {
        Boolean retVal = false;
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()) {
            retVal = networkInfo.isConnected();
        }
        return retVal;
    }

    /**
     * Succeeds only if a TCP connect to port 80 completes within 3000 ms. Any exception, such as a
     * timeout, a refused connection or an unresolved host, returns false. The socket is closed in
     * every case.
     */
    public static boolean isInternetReachable(Context context) {
        Bundle vipParams =  AnalyticsTracker.getInstance(context).getVipParams();
        String country = vipParams.getString("country");
        String host = vipParams.getString("");
        Socket sock = new Socket();
        int port = 80;
        InetSocketAddress address = new InetSocketAddress("", port);
        try {
            sock.connect(address, 3000);
            Bundle params = new Bundle();
            params.putBoolean("result", true);
            if (!TextUtils.isEmpty(country)) {
                params.putString("country", country);
            }
            if (!TextUtils.isEmpty(host)) {
                params.putString("", host);
            }
            return true;
        } catch (Exception e) {
            Bundle params = new Bundle();
            params.putBoolean("result", false);
            if (!TextUtils.isEmpty(country)) {
                params.putString("country", country);
            }
            if (!TextUtils.isEmpty(host)) {
                params.putString("", host);
            }
            return false;
        } finally {
            try {
                sock.close();
            } catch (Exception e) {
            }
        }
    }


    /**
     * Lines are appended without their separators, so a file holding "a\nb" reads back as "ab". An
     * empty name, a null context, a missing file or a read error returns "".
     */
    public static String readCacheFile(Context context, String name) {
        if (TextUtils.isEmpty(name) || context == null) {
            return "";
        }
        String cacheFilePath = context.getApplicationContext().getCacheDir().getAbsolutePath() + File.separator + name;
        File cacheFile = new File(cacheFilePath);
        if (!cacheFile.exists()) {
            return "";
        }
        BufferedReader br = null;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            br = new BufferedReader(new FileReader(cacheFilePath));
            String s;
            while ((s = br.readLine()) != null) {
                stringBuilder.append(s);
            }
            return stringBuilder.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // If FileReader fails to open the file, br is still null, and the resulting
                // exception is caught here.
                br.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }


    /**
     * Hex-encodes the digest through toHexString. Any exception, including a null s, returns null.
     */
    public static final String md5(String s) {
        try {
            java.security.MessageDigest digest = java.security.MessageDigest.getInstance("");
            digest.update(s.getBytes());
            return toHexString(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Masking with 0xFF maps each byte to 0..255, so -1 gives "ff" rather than "ffffffff".
     * One-digit values get a leading zero, so 10 becomes "0a". Null or empty input returns null,
     * not "".
     */
    public static final String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        if (b != null && b.length > 0) {
			for (int i = 0; i < b.length; ++i) {
				String item = Integer.toHexString(b[i] & 0xFF);
				if (item.length() < 2) {
					sb.append(0);
				}
				sb.append(item);
			}
			return sb.toString();
		} else {
			return null;
		}
    }
    
    /**
     * Reads the ANDROID_ID value from Settings.Secure through the context's content resolver.
     */
    public static final String getAndroidId(Context context)
    {
         return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
