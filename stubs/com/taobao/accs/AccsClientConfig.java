/*
 * Builder fills one config, and build stores it in a static map under its tag, replacing an
 * earlier config with that tag; without setTag it is stored under a null key.
 */
package com.taobao.accs;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vendor push SDK (not served): no push server is reached; state stays in this process.
 * A client configuration, kept by its tag once built.
 */
public class AccsClientConfig {
    private static final Map<String, AccsClientConfig> CONFIGS = new HashMap<>();

    public String appKey;
    public String appSecret;
    public String tag;
    public String inappHost;
    public String channelHost;
    public String authCode;
    public int configEnv;
    public boolean keepAlive;

    public static synchronized AccsClientConfig getConfigByTag(String tag) {
        return CONFIGS.get(tag);
    }

    public String getAuthCode() {
        return authCode;
    }

    public static class Builder {
        private final AccsClientConfig config = new AccsClientConfig();

        public Builder setAppKey(String appKey) {
            config.appKey = appKey;
            return this;
        }

        public Builder setConfigEnv(int env) {
            config.configEnv = env;
            return this;
        }

        public Builder setTag(String tag) {
            config.tag = tag;
            return this;
        }

        public Builder setAppSecret(String appSecret) {
            config.appSecret = appSecret;
            return this;
        }

        public Builder setInappHost(String host) {
            config.inappHost = host;
            return this;
        }

        public Builder setChannelHost(String host) {
            config.channelHost = host;
            return this;
        }

        public Builder setAutoCode(String authCode) {
            config.authCode = authCode;
            return this;
        }

        public Builder setKeepAlive(boolean keepAlive) {
            config.keepAlive = keepAlive;
            return this;
        }

        public AccsClientConfig build() {
            synchronized (AccsClientConfig.class) {
                CONFIGS.put(config.tag, config);
            }
            return config;
        }
    }
}
