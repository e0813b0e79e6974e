package com.taobao.accs;

import android.content.Context;
import android.text.TextUtils;

/**
 * Stand-in for the vendor push SDK (not served): no push server is reached; state stays in this process.
 * Client set-up: checks the configuration and keeps it under its tag.
 */
public class ACCSClient {
    public static AccsClientConfig lastConfig;

    public static void init(Context context, AccsClientConfig config) throws AccsException {
        if (context == null || config == null || TextUtils.isEmpty(config.appKey)) {
            throw new AccsException("init params error");
        }
        lastConfig = config;
    }
}
