/*
 * Sets up the analytics SDK's upload environment and keeps the collector endpoint settings in
 * static fields. init must run before uploadNow can do anything useful. It wires several objects
 * into UTAnalytics: a RequiredParams, which later asks getLogUrl for the upload address; a
 * NetworkEncryptor; TrueValue; and the caller's parameter and uploader objects. It then registers
 * a UTAppConfig for the application. uploadNow only logs and asks the SDK to send what it holds.
 */
package app.analytics;

import android.app.Application;

import app.config2.DynamicConfig;

import com.uc.sdk.ulog.LogInternal;
import com.ut.mini.UTAnalytics;

import kotlin.jvm.internal.Intrinsics;

public final class AnalyticsManager {
    public static final AnalyticsManager INSTANCE;
    /**
     * init passes this value to RequiredParams instead of its own appKey argument, so the upload
     * environment always uses this key.
     */
    public static String defaultAppKey;
    public static String logHost;

    /**
     * getLogUrl falls back to this when the config has no "log_url". It is built once from
     * logHost, so a later change to logHost alone does not change it.
     */
    public static String logUrl;
    public static String fallbackAddress;
    public static final byte[] encryptKey;
    /**
     * Passed together with encryptKey to setRecordEncrypt as the record encryption type.
     */
    public static final byte recordEncryptType = 1;

    static {
        logHost = "collector.example";
        logUrl = "https://" + logHost;
        fallbackAddress = "203.0.113.10:9081";
        defaultAppKey = "YOUR_APP_KEY";
        INSTANCE = new AnalyticsManager();
        defaultAppKey = "YOUR_APP_KEY";
        logHost = "collector.example";
        logUrl = "https://" + logHost;
        fallbackAddress = "203.0.113.10:9081";
        new StringBuilder("http://").append(fallbackAddress).toString();
        // Placeholder for the 32-byte record encryption key.
        encryptKey = new byte[32];
    }

    /**
     * Logs under the "DWUploader" tag and then asks the SDK to start an upload of its pending
     * data.
     */
    public final void uploadNow() {
        LogInternal.d("DWUploader", "start upload", null);
        UTAnalytics.notifyUploadDataWings();
    }

    /**
     * Returns the setting "log_url", else the current static value; RequiredParams reads it on
     * each call.
     */
    public final String getLogUrl() {
        return DynamicConfig.Companion.get("log_url", logUrl);
    }


    /**
     * Each reference argument is checked first. A null one makes Intrinsics throw an exception
     * naming that parameter, so the throw null lines are never reached.
     */
    public final void init(Application application, String appKey, UTAnalytics.DataWingsEnvBuilder.IRequiredParams.IRequiredPublicParams requiredPublicParams, UTAnalytics.DataWingsEnvBuilder.IPublicParams publicParams, UTAnalytics.DataWingsEnvBuilder.IUploader uploader, boolean debug) {
        if (application == null) {
            Intrinsics.checkNotNullParameter(application, "application");
            throw null;
        }
        if (appKey == null) {
            Intrinsics.checkNotNullParameter(appKey, "appKey");
            throw null;
        }
        if (requiredPublicParams == null) {
            Intrinsics.checkNotNullParameter(requiredPublicParams, "requiredPublicParams");
            throw null;
        }
        if (publicParams == null) {
            Intrinsics.checkNotNullParameter(publicParams, "publicParams");
            throw null;
        }
        if (uploader == null) {
            Intrinsics.checkNotNullParameter(uploader, "uploader");
            throw null;
        }
        // The environment gets defaultAppKey through RequiredParams, while appKey only reaches
        // UTAppConfig below. The debug flag drives both setDebug here and UTAppConfig's log
        // switch. The match config is a fixed version, sub-version and JSON string.
        UTAnalytics.initDataWingsEnv(application, new RequiredParams(defaultAppKey, requiredPublicParams), new UTAnalytics.DataWingsEnvBuilder().setDebug(debug).setRecordEncrypt(recordEncryptType, encryptKey).setPublicParams(publicParams).setMatchConfig("1.0.5.0006", "inapprelease2", true, "{\"hit\":{\"vid\":1,\"vmap\":[{\"config\":[{\"interval\":{\"12002`ut`video_play\":0,\"2101`ut`unlike\":0,\"2101`ut`voice\":0,\"19999`ut`load\":0,\"19999`ut`comment_result\":0,\"19999`ut`video_stay\":0,\"19999`ut`voice_play\":0,\"2101`ut`share_indirect\":0,\"2201`ut`voice\":0,\"2101`ut`share_direct\":0,\"2101`ut`video\":0,\"2101`ut`like\":0,\"2201`ut`comment\":0,\"2201`ut`video\":0,\"12003`ut`video_end\":0,\"2101`ut`comment_voice\":0,\"2101`ut`download\":0},\"key\":[\"ev_id\",\"lt\",\"arg1\"]},{\"interval\":{\"1010`ut\":0,\"1012`ut\":0,\"2001`ut\":0,\"65500`ut\":600},\"key\":[\"ev_id\",\"lt\"],\"sample\":{\"65502`ut\":0,\"65503`ut\":0,\"66001`ut\":0,\"65501`ut\":0,\"65500`ut\":3}},{\"interval\":{\"ut\":60},\"key\":[\"lt\"]},{\"interval\":{\"65500`crash`ut\":0},\"key\":[\"ev_id\",\"ev_ac\",\"lt\"],\"sample\":{\"65500`crash`ut\":0}}],\"name\":\"common\"}]}}").setNetworkEncryptor(new NetworkEncryptor()).setBridgeDebugApprove(TrueValue.INSTANCE).setUploader(uploader));
        // Registers the application after the environment above is built, with a UTAppConfig
        // holding the caller's appKey and debug flag.
        UTAnalytics.s_instance.setAppApplicationInstance(application, new UTAppConfig(appKey, debug));

    }

}
