/*
 * Stand-in for the SDK's string formatter: String.format with a fixed locale, so numbers format
 * the same on every device.
 */
package com.facebook.common.stringformat;

import java.util.Locale;

public final class StringFormatUtil {
    private StringFormatUtil() {
    }

    public static String formatStrLocaleSafe(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }
}
