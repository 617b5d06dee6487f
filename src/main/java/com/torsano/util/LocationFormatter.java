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
        if (location == null) {
            return "";
        }
        String city = location.getCity();
        String country = location.getCountry();
        if (TextUtils.isEmpty(city)) {
            return country == null ? "" : country;
        }
        if (TextUtils.isEmpty(country)) {
            return city;
        }
        return city + ", " + country;
    }

    /**
     * The same line for a friend's SimpleLocation (video call screen).
     */
    public static String format(SimpleLocation location) {
        if (location == null) {
            return "";
        }
        String city = location.getCity();
        String country = location.getCountry();
        if (TextUtils.isEmpty(city)) {
            return country == null ? "" : country;
        }
        if (TextUtils.isEmpty(country)) {
            return city;
        }
        return city + ", " + country;
    }
}
