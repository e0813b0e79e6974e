/*
 * Turns a long counter into a short display label. Values up to 999 are shown as plain digits.
 * Larger values are scaled to one decimal with a "k" or "m" suffix, and anything above 999,000,000
 * is capped at "999m+".
 */
package f.r.j.c.share;

import java.util.Arrays;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

public final class CountFormatter {
    static {
        new CountFormatter();
    }

    public static final String formatCount(long count) {
        String label;
        if (count > 999000000) {
            return "999m+";
        }
        // The m branch starts above 999000, so 999000 itself prints "999.0k". A value of 999500
        // becomes 0.9995, which rounds to "1.0m".
        if (count > 999000) {
            // Locale.US keeps the decimal separator a dot whatever the device locale is.
            Locale locale = Locale.US;
            Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.US");
            Object[] args = {Float.valueOf(((float) count) / 1000.0f) / 1000.0f};
            label = String.format(locale, "%.1fm", Arrays.copyOf(args, args.length));
            Intrinsics.checkExpressionValueIsNotNull(label, "java.lang.String.format(locale, format, *args)");
        } else if (count <= 999) {
            return String.valueOf(count);
        } else {
            Locale locale = Locale.US;
            Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.US");
            // Worked example: 1500 becomes 1.5 and prints "1.5k", while 999999 falls in the m
            // branch instead.
            Object[] args = {Float.valueOf(((float) count) / 1000.0f)};
            label = String.format(locale, "%.1fk", Arrays.copyOf(args, args.length));
            Intrinsics.checkExpressionValueIsNotNull(label, "java.lang.String.format(locale, format, *args)");
        }
        return label;
    }
}
