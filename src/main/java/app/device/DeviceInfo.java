/*
 * Reads connectivity through the system ConnectivityManager, using the context from CommonUtils.
 * getActiveNetwork fetches the current network or null, and isNetworkAvailable and getNetworkType
 * build on it. getNetworkType maps the network's type and subtype to the int codes listed below.
 * getAndroidId reads the ANDROID_ID value from secure settings.
 */
package app.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import app.packages.CommonUtils;

/**
 * The device's network and id. Network types: -1 none, 0 unknown, 1 2G, 2 2.5G, 3 2.75G, 4 3G,
 * 5 WIFI, 6 4G (the codes that stats report, see CommonUtils.reportConnectionRequest).
 */
public class DeviceInfo {

    public static NetworkInfo getActiveNetwork() {
        try {
            ConnectivityManager cm = (ConnectivityManager) CommonUtils.get().getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            // Any exception here reads as no network rather than reaching the caller.
            return null;
        }
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected();
    }

    public static int getNetworkType() {
        NetworkInfo info = getActiveNetwork();
        // No active network and a network that is not yet connected both give -1.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 5;
        }
        // Every connected type other than Wi-Fi and mobile, such as ethernet, gives 0.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 0;
        }
        // Groups mobile radio subtypes by generation. For example, an HSPA connection gives 4 (3G)
        // and an EDGE connection gives 3 (2.75G).
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return 2;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return 3;
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 1;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 4;
            // LTE, IWLAN and NR all share code 6.
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case TelephonyManager.NETWORK_TYPE_NR:
                return 6;
            // Any subtype not listed above, including unknown ones, gives 0.
            default:
                return 0;
        }
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(CommonUtils.get().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
