/*
 * Maps country codes to country names in the default locale, building the table from all available
 * locales on first use.
 */
package com.valdetor.lib.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CountryNames {
    private static Map<String, String> countryNames = null;

    /**
     * Locales without a country are skipped. Many locales share a code, such as en_US and es_US,
     * but getDisplayCountry names the country in the default locale, so every duplicate writes the
     * same value.
     */
    private static Map<String, String> buildCountryMap() {
        Map<String, String> retval = new HashMap<String, String>();

        for (Locale locale : Locale.getAvailableLocales()) {
            String country = locale.getCountry();
            if (country == null || country.length() == 0)
                continue;
            retval.put(country, locale.getDisplayCountry());
        }
        return retval;
    }

    public static String getCountryName(String countryCode) {
        // Keys are upper-case as Locale reports them, so "us" finds nothing; unknown codes return
        // null.
        if (countryNames == null)
            countryNames = buildCountryMap();

        return countryNames.get(countryCode);
    }
}
