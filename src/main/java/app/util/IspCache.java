package app.util;

/**
 * The carrier name, read once from the telephony service for the "isp" URL parameter
 * (app.packages.CommonUtils.getValue).
 */
public class IspCache {
    public static String ispName;
}
