package com.ut.mini.crashhandler;

/**
 * Stand-in for the analytics SDK's crash listener type (not served); the app supplies none.
 */
public interface IUTCrashCaughtListner {
}
