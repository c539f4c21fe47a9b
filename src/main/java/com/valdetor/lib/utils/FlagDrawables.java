/*
 * Finds a flag drawable for a country code by building a resource name and looking it up in this
 * package's drawables. Any failure yields null.
 */
package com.valdetor.lib.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class FlagDrawables {
    public static Drawable getFlagDrawable(Context context, String countryCode) {
        String countryCodeTemp;
        if (context == null) {
            return null;
        }
        Drawable drawable = null;
        Context appContext = context.getApplicationContext();
        try {
            // Codes longer than two characters fall back to ser_default; others become flag_ plus
            // the code, lowercased below, so "US" gives flag_us. A null code throws here and is
            // caught, which returns null.
            if (countryCode.length() > 2) {
                countryCodeTemp = "ser_default";
            } else {
                countryCodeTemp = "flag_" + countryCode;
            }
            drawable = getDrawableCompat(appContext, getResourceId(appContext, countryCodeTemp.toLowerCase()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }

    public static int getResourceId(Context context, String resourceName) {
        if (context == null) {
            return -1;
        }
        Context appContext = context.getApplicationContext();
        // getIdentifier returns 0 when no drawable has that name. getDrawableCompat then throws
        // Resources.NotFoundException, which getFlagDrawable catches.
        return appContext.getResources().getIdentifier(resourceName, "drawable", appContext.getPackageName());
    }

    public static Drawable getDrawableCompat(Context context, int drawableId) {
        Context appContext = context.getApplicationContext();
        // Older releases use Resources.getDrawable without a theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ContextCompat.getDrawable(appContext, drawableId);
        } else {
            return appContext.getResources().getDrawable(drawableId);
        }
    }
}
