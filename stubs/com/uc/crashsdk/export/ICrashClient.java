// Stand-in for the crash SDK (not served): the callbacks its client gets.
package com.uc.crashsdk.export;

import java.io.File;

public interface ICrashClient {
    void onCrashRestarting(boolean restarting);

    File onBeforeUploadLog(File file);

    void onLogGenerated(File file, String logType);

    void onClientProcessLogGenerated(String processName, File file, String logType);

    String onGetCallbackInfo(String category, boolean flag);

    void onAddCrashStats(String processName, int key, int count);
}
