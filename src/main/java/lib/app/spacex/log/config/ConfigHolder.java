/*
 * Process-wide holder whose StoreHolder instance receives the external ConfigStore from the
 * ExperimentManager constructor; the options argument is not used by the constructor.
 */
package lib.app.spacex.log.config;

import java.util.HashMap;

import lib.app.spacex.api.ConfigStore;

public class ConfigHolder {

    public HashMap<String, String> mData = new HashMap<String, String>();

    public ConfigStore config;

    public ConfigHolder(LogOptions options) {
    }

    public static class StoreHolder {
        public static ConfigHolder mInstance = new ConfigHolder(null);
    }
}
