/*
 * Two overloads, one for each location DTO type, feed the same join. A null location gives an
 * empty string.
 */
package com.torsano.util;

import android.text.TextUtils;

import com.dramezo.api.dto.Location;
import com.dramezo.api.dto.SimpleLocation;

/**
 * One line for a user's location: "City, Country", or whichever part is known.
 */
public final class LocationFormatter {

    private LocationFormatter() {
    }

    public static String format(Location location) {
        return location == null ? "" : join(location.getCity(), location.getCountry());
    }

    /**
     * The same line for a friend's SimpleLocation (video call screen).
     */
    public static String format(SimpleLocation location) {
        return location == null ? "" : join(location.getCity(), location.getCountry());
    }

    /**
     * Examples: ("Seoul", "Korea") gives "Seoul, Korea", (null, "Korea") gives "Korea", ("Seoul",
     * "") gives "Seoul", and two nulls give "".
     */
    private static String join(String city, String country) {
        if (TextUtils.isEmpty(city)) {
            return country == null ? "" : country;
        }
        if (TextUtils.isEmpty(country)) {
            return city;
        }
        return city + ", " + country;
    }
}
