/*
 * Converts a byte count to kilobytes, megabytes or gigabytes by dividing it as a double by a power
 * of 1024. It then formats the value with a DecimalFormat pattern and rounding mode given by the
 * caller, and adds the unit with a leading space when asked.
 */
package com.renratro.android.obfuscated;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/** Byte counts as KB, MB or GB numbers (1 KB = 1024 bytes), with the unit appended on request. */
public final class SizeFormatter
{
    public static String formatKilobytes(long bytes, String pattern, RoundingMode rounding, boolean appendUnit)
    {
        return format(bytes / 1024.0, pattern, rounding, appendUnit ? " KB" : "");
    }

    public static String formatMegabytes(long bytes, String pattern, RoundingMode rounding, boolean appendUnit)
    {
        return format(bytes / (1024.0 * 1024), pattern, rounding, appendUnit ? " MB" : "");
    }

    public static String formatGigabytes(long bytes, String pattern, RoundingMode rounding, boolean appendUnit)
    {
        return format(bytes / (1024.0 * 1024 * 1024), pattern, rounding, appendUnit ? " GB" : "");
    }

    /**
     * A new DecimalFormat is built on each call, so the default locale's symbols apply. For
     * example, 1536 bytes in formatKilobytes is 1.5, which gives "1.5 KB" with pattern "0.#", or
     * "2 KB" with pattern "0" and HALF_UP.
     */
    private static String format(double value, String pattern, RoundingMode rounding, String unit)
    {
        DecimalFormat format = new DecimalFormat(pattern);
        format.setRoundingMode(rounding);
        return format.format(value) + unit;
    }
}
