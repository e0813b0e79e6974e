package app.network;

import app.device.DeviceInfo;

/**
 * The name of the current network type, as stats report it.
 */
public class NetworkUtils {
    public static final String[] NAMES = {"-1", "0", "2G", "2.5G", "2.75G", "3G", "WIFI", "4G"};

    public static String getNetworkName() {
        return NAMES[DeviceInfo.getNetworkType() + 1];
    }
}
