package com.taobao.accs.client;

/**
 * Stand-in for the vendor push SDK (not served): no push server is reached; state stays in this process.
 */
public class GlobalConfig {
    public static boolean enableCookie = true;
}
