/*
 * Formats numbers with locale grouping and decimal symbols, either in the device configuration
 * locale or in fixed US style, and can prefix a left-to-right mark.
 */
package com.torsano.util;

import android.content.Context;
import android.support.v4.text.TextUtilsCompat;

import java.text.NumberFormat;
import java.util.Locale;

public class NumberFormats {

    public static String formatNumber(Context context, Number number) {
        NumberFormat format = NumberFormat.getNumberInstance(context.getResources().getConfiguration().locale);
        return format.format(number);
    }

    public static String formatNumberUs(Number number) {
        // Uses US grouping whatever the device locale; for example, 1234567.5 becomes 1,234,567.5.
        NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
        return format.format(number);
    }

    public static String applyDirectionMark(String formatted) {
        // 0 is the left-to-right layout direction, so only left-to-right default locales get the
        // mark.
        if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == 0) {
            // Prefix a LEFT-TO-RIGHT MARK (U+200E)
            return new StringBuilder().appendCodePoint(0x200E).append(formatted).toString();
        } else {
            return formatted;
        }
    }
}
