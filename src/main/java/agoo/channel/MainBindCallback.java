/*
 * Alias-bind callback for the main registration path. On success it prepares AppMonitor.baseDir
 * and creates an empty marker file there, and AgooChannelService.onStart checks that path to
 * decide whether to rebind. An existing file is left alone, a creation IOException is only
 * printed, and failure through ya only logs.
 */
package agoo.channel;

import android.util.Log;

import support.prefs.AppMonitor;
import util.text.StringFormatter;

import f.o.a.f_2;

import java.io.File;
import java.io.IOException;

public class MainBindCallback extends f_2 {
    public MainBindCallback(RegisterCallback registerCallback) {
    }

    @Override
    public void onSuccess() {
        Log.i("channel_agoo", "registerAccsForMain, on Bind Suc:");
        // Marker file recording that the user has been bound
        String bindFilePath = StringFormatter.buildString(new StringBuilder(), AppMonitor.baseDir, "FCCBD7E9F979AAEE181ABE64A78727CE");
        File bindFile = new File(bindFilePath);
        if (!bindFile.exists()) {
            try {
                AppMonitor.prepareBaseDir();
                bindFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void ya(String errorCode, String msg) {
        Log.i("channel_agoo", "registerAccsForMain, on Bind onFailure:" + errorCode);
    }
}
