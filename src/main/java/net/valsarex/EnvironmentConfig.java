package net.valsarex;

import android.content.Context;

/**
 * Where the network layer runs: the app context, the server environment, and whether hosts
 * cached from an earlier run are used as well.
 */
public class EnvironmentConfig {
    public static volatile Context context;
    public static volatile Env env = Env.ONLINE;
    public static volatile boolean cachedHostsEnabled;

    public static boolean useCachedHosts() {
        return cachedHostsEnabled;
    }

    public enum Env {
        ONLINE(0),
        PREPARE(1),
        TEST(2);

        private final int envMode;

        Env(int envMode) {
            this.envMode = envMode;
        }

        /**
         * Index of the environment's host in the host tables.
         */
        public int getEnvMode() {
            return envMode;
        }
    }
}
