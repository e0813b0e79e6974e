/*
 * Holds the process-wide signer and API level that AttrTracker.init stores through the
 * SingletonHolder instance. The signer is null when init got an unknown version, and the last
 * setter call wins.
 */
package com.alvoro.attr.sdk.util;

import androidx.annotation.Keep;

import app.attr.core2.SignerBase;

/**
 * Wsg工具类
 */

public class WsgUtils {

    @Keep
    public final static int WSG_VERSION_2 = 2;
    @Keep
    public final static int WSG_VERSION_3 = 3;

    public SignerBase signer;
    public int version;

    public static class SingletonHolder {
        public static WsgUtils instance = new WsgUtils();
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setSigner(SignerBase signer) {
        this.signer = signer;
    }

    public SignerBase getSigner() {
        return signer;
    }

    public int getVersion() {
        return version;
    }
}
