/*
 * Turns a free-form country string into a country code with one static lookup that walks the JDK's
 * ISO country list.
 */
package com.torsano.util;

import java.util.Locale;

/**
 * Country names as the location DTO carries them, turned into ISO 3166-1 alpha-2 codes.
 */
public final class CountryUtils {

    private CountryUtils() {
    }

    /**
     * A two-letter value is taken as a code already. Otherwise the name is matched, ignoring case,
     * against the English and the default-locale names of every ISO country. Null when nothing
     * matches.
     */
    public static String toCountryCode(String country) {
        if (country == null) {
            return null;
        }
        String value = country.trim();
        // Any two characters pass this check and are uppercased, without being checked against the
        // ISO list: "kr" gives "KR".
        if (value.length() == 2) {
            return value.toUpperCase(Locale.US);
        }
        // Example: " germany " is trimmed to "germany", which equals the English name "Germany"
        // ignoring case, so the result is "DE". When several match, the first code in list order
        // wins.
        for (String code : Locale.getISOCountries()) {
            Locale locale = new Locale("", code);
            if (value.equalsIgnoreCase(locale.getDisplayCountry(Locale.ENGLISH))
                    || value.equalsIgnoreCase(locale.getDisplayCountry())) {
                return code;
            }
        }
        return null;
    }
}
