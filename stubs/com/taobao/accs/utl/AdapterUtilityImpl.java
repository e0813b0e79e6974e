package com.taobao.accs.utl;

/**
 * Stand-in for the vendor push SDK (not served): no push server is reached; state stays in this process.
 */
public class AdapterUtilityImpl {
    public static String mAgooAppSecret;
}
