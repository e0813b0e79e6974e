/*
 * Holds one shared formatter for HTTP-style date strings expressed in GMT.
 */
package app.cache;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class HttpDates {
    public static final TimeZone GMT = TimeZone.getTimeZone("GMT");
    public static final DateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);

    static {
        // Without this, the literal 'GMT' suffix in the pattern would label times that were
        // formatted in the device's default zone.
        dateFormat.setTimeZone(GMT);
    }

}
