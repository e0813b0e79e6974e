/*
 * Answers the SDK's application questions with mostly fixed values: version "appversion", no
 * channel, no crash listener, crash handler not disabled, and logging switched by the flag given
 * at construction.
 */
package app.analytics;

import com.ut.mini.IUTApplication;
import com.ut.mini.core.sign.IUTRequestAuthentication;
import com.ut.mini.core.sign.UTSecuritySDKRequestAuthentication;
import com.ut.mini.crashhandler.IUTCrashCaughtListner;

public final class UTAppConfig implements IUTApplication {

    @Override
    public String getUTAppVersion() {
        return "appversion";
    }

    public IUTCrashCaughtListner getUTCrashCraughtListener() {
        return null;
    }

    public String getUTChannel() {
        return null;
    }

    public IUTRequestAuthentication getUTRequestAuthInstance() {
        // Creates a new authentication object on each call, built from the stored appKey and an
        // empty second argument.
        return new UTSecuritySDKRequestAuthentication(this.appKey, "");
    }

    public boolean isAliyunOsSystem() {
        return false;
    }

    public boolean isUTCrashHandlerDisable() {
        return false;
    }

    public boolean isUTLogEnable() {
        return this.logEnabled;
    }

    public final String appKey;
    /**
     * Set from init's debug argument and returned by isUTLogEnable.
     */
    public final boolean logEnabled;

    public UTAppConfig(String appKey, boolean logEnabled) {
        this.appKey = appKey;
        this.logEnabled = logEnabled;
    }


}
