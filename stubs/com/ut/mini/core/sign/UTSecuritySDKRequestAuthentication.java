package com.ut.mini.core.sign;

/**
 * Stand-in for the analytics SDK's request signer (not served): it keeps the app key it is given;
 * nothing is signed, since nothing is sent.
 */
public class UTSecuritySDKRequestAuthentication implements IUTRequestAuthentication {
    public final String appKey;
    public final String authCode;

    public UTSecuritySDKRequestAuthentication(String appKey, String authCode) {
        this.appKey = appKey;
        this.authCode = authCode;
    }
}
