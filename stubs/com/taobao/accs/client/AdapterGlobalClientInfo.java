package com.taobao.accs.client;

/**
 * Stand-in for the vendor push SDK (not served): no push server is reached; state stays in this process.
 * Process-wide client settings.
 */
public class AdapterGlobalClientInfo {
    public static String mAgooCustomServiceName;
    public static int mSecurityType;
    public static String mAuthCode;
}
