/*
 * Creates the crash SDK instance and answers its callbacks. init must run before any other call:
 * it builds the version metadata, creates the CrashApi with a private CrashClient and stores it.
 * Until then, getCrashApi and both exit-type checks throw. When the SDK gathers report data,
 * CrashClient supplies the activity names from CrashHandler and the text of the shared userActions
 * buffer.
 */
package app.crash;

import android.app.Application;
import android.os.Bundle;

import com.uc.crashsdk.export.CrashApi;
import com.uc.crashsdk.export.ICrashClient;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class CrashReporter {
    public static final CrashReporter INSTANCE = null;
    public static CrashApi crashApi;
    /**
     * A StringBuffer, so concurrent appends are synchronized. Its text at the moment of the
     * callback is returned for the "user_action:" category.
     */
    public static final StringBuffer userActions = new StringBuffer();


    public static final void init(Application application) {

        if (application == null) {
            Intrinsics.checkNotNullParameter(application, "application");
            throw null;
        }
        // Custom data for the SDK: debug off, international on, and fixed version, sub-version and
        // build id strings.
        Bundle customDatas = new Bundle();
        customDatas.putBoolean("mDebug", false);
        customDatas.putBoolean("mIsInternational", true);
        customDatas.putString("mVersion", "1.0.5.0006");
        customDatas.putString("mSubVersion", "inapprelease2");
        customDatas.putString("mBuildId", "200113180341");
        CrashClient crashClient = new CrashClient();
        CrashApi api = CrashApi.createInstanceEx(application, "YOUR_CRASH_APP_ID", false, customDatas, crashClient);
        // Throws at once if createInstanceEx returned null; the message text only labels that
        // failure.
        Intrinsics.checkNotNullExpressionValue(api, "CrashApi.createInstanceE\u2026G, it, CrashClientImpl())");
        crashApi = api;
    }

    public static final StringBuffer getUserActions() {
        return userActions;
    }

    /**
     * Throws UninitializedPropertyAccessException when init has not run, so both exit-type checks
     * below depend on init.
     */
    public static final CrashApi getCrashApi() {
        CrashApi api = crashApi;
        if (api == null) {
            Intrinsics.throwUninitializedPropertyAccessException("crashApi");
            throw null;
        }
        return api;
    }

    /**
     * True only when getLastExitType reports 3 or 6. Any other code, including the two checked by
     * isLastExitAnr, gives false.
     */
    public static final boolean isLastExitFatal() {
        CrashApi crashApi = getCrashApi();
        int lastExitType = crashApi.getLastExitType();
        if (lastExitType == 3 || lastExitType == 6)
            return true;
        else
            return false;
    }

    /**
     * True only for exit type 2 or 5. These codes do not overlap with isLastExitFatal's, so one
     * exit never satisfies both.
     */
    public static final boolean isLastExitAnr() {
        CrashApi crashApi = getCrashApi();
        int lastExitType = crashApi.getLastExitType();
        if (lastExitType == 2 || lastExitType == 5) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Most callbacks do nothing beyond null checks. Log files pass through unchanged, and only
     * onGetCallbackInfo returns data.
     */
    private static final class CrashClient implements ICrashClient {

        public CrashClient() {
        }

        @Override
        public void onCrashRestarting(boolean restarting) {

        }

        /**
         * Returns the same file it was given, so logs go to upload unchanged.
         */
        public File onBeforeUploadLog(File file) {
            if (file == null) {
                Intrinsics.checkNotNullParameter(file, "file");
                throw null;
            }
            return file;
        }

        public void onLogGenerated(File file, String logType) {
            if (file == null) {
                Intrinsics.checkNotNullParameter(file, "file");
                throw null;
            }
            if (logType == null) {
                Intrinsics.checkNotNullParameter(logType, "logType");
                throw null;
            }
        }

        public void onClientProcessLogGenerated(String processName, File file, String logType) {
            if (processName == null) {
                Intrinsics.checkNotNullParameter(processName, "processName");
                throw null;
            }
            if (file == null) {
                Intrinsics.checkNotNullParameter(file, "file");
                throw null;
            }
            if (logType == null) {
                Intrinsics.checkNotNullParameter(logType, "logType");
                throw null;
            }
        }

        public String onGetCallbackInfo(String category, boolean flag) {
            if (category == null) {
                Intrinsics.checkNotNullParameter(category, "category");
                throw null;
            }
            // A string switch: the hash picks a branch and equals confirms the exact category, so
            // another string with the same hash still gets null.
            switch (category.hashCode()) {
                case -1799210791:
                    if (category.equals("activity_record:")) {
                        return CrashHandler.INSTANCE.getActivityNames();
                    }
                    return null;
                case 363847760:
                    if (category.equals("user_action:")) {
                        return getUserActions().toString();
                    }
                    break;
            }
            // Any category other than the two above, including an unknown one, gets null.
            return null;
        }

        public void onAddCrashStats(String processName, int key, int count) {
            if (processName == null) {
                Intrinsics.checkNotNullParameter(processName, "processName");
                throw null;
            }
        }
    }

}
