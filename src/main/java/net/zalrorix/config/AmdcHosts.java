/*
 * Maps the current environment mode to its AMDC host name and checks whether a host matches it,
 * using static arrays filled once when the class loads.
 */
package net.zalrorix.config;

import android.text.TextUtils;

import base.util.AppMonitor;
import net.valsarex.EnvironmentConfig;

public class AmdcHosts
{
    public static String[] envHosts;
    public static String[][] envFallbackHosts;
    public static String[] cachedHosts;
    
    static {
        AmdcHosts.cachedHosts = new String[0];
        AmdcHosts.envHosts = new String[] { "amdc.m.mall.example", "amdc.wapa.mall.example", "amdc.mall.example" };
        AmdcHosts.envFallbackHosts = new String[][] { { AppMonitor.decode(140205163087L), AppMonitor.decode(140205160063L) }, { AppMonitor.decode(106011052006L) }, null };
    }
    
    public static String getHost() {
        // The environment mode indexes envHosts directly, so it must be 0, 1 or 2; any other value
        // throws ArrayIndexOutOfBoundsException.
        return AmdcHosts.envHosts[EnvironmentConfig.env.getEnvMode()];
    }
    
    public static boolean isCurrentHost(final String s) {
        // Null or empty input returns false, and the comparison ignores case.
        return !TextUtils.isEmpty((CharSequence)s) && s.equalsIgnoreCase(getHost());
    }
}
