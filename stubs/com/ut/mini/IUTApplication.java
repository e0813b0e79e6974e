package com.ut.mini;

import com.ut.mini.core.sign.IUTRequestAuthentication;
import com.ut.mini.crashhandler.IUTCrashCaughtListner;

/**
 * Stand-in for the analytics SDK's app configuration interface (not served): what the app tells
 * the SDK about itself.
 */
public interface IUTApplication {
    String getUTAppVersion();

    IUTCrashCaughtListner getUTCrashCraughtListener();

    String getUTChannel();

    IUTRequestAuthentication getUTRequestAuthInstance();

    boolean isAliyunOsSystem();

    boolean isUTCrashHandlerDisable();

    boolean isUTLogEnable();
}
