package ud.core;

import android.content.Context;

/**
 * Stand-in for the device keep-alive helpers (not rebuilt: they work the system's process
 * scheduling). Setting up the launchers is recorded only.
 */
public class UdHelper {
    public static boolean launchersReady;

    public static void initLaunchers(Context context) {
        launchersReady = true;
    }
}
