/*
 * A stateless shared flag whose isTrue always answers true; init passes it as the bridge debug
 * approval.
 */
package app.analytics;

import com.ut.mini.UTAnalytics;

public final class TrueValue implements UTAnalytics.DataWingsEnvBuilder.IBoolValue {
    public static final TrueValue INSTANCE = new TrueValue();

    public final boolean isTrue() {
        return true;
    }
}
