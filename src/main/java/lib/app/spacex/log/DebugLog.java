/*
 * Buffers timestamped lines in memory and appends them to a file in batches. Each write adds one
 * line; when the buffer reaches flushThreshold, the file is resolved on the first flush and the
 * whole buffer is appended. setLocation must run before that first flush to change the directory
 * or file name, because the resolved file is kept for the object's lifetime.
 */
package lib.app.spacex.log;

import android.os.Environment;

import app.packages.CommonUtils;
import util.text.StringFormatter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 调试日志
 */
public class DebugLog {

    /**
     * Buffer size that triggers a flush; at zero or below, write never flushes and the buffer
     * keeps growing.
     */
    public int flushThreshold = 20;

    public File logFile;

    public String fileName = "debuglog.txt";

    /**
     * After setLocation this ends in '/', which the flush relies on when it joins it directly with
     * fileName.
     */
    public String logDir;

    public ArrayList<String> buffer;

    public SimpleDateFormat dateFormat;

    public DebugLog() {
        this.logDir = Environment.getExternalStorageDirectory().getPath();
        buffer = new ArrayList<String>();
        // Each line gets the time at which write was called, not the time of the flush.
        dateFormat = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss]<<<< ", Locale.ENGLISH);
    }

    public void write(String content) {
        if (content == null) {
            return;
        }
        String time = dateFormat.format(System.currentTimeMillis());
        buffer.add(time + content);
        // With the default 20, the 20th buffered line triggers the first flush and the buffer
        // restarts from empty.
        if (flushThreshold > 0 && buffer.size() >= flushThreshold) {
            // Resolved once: a file already at the path is deleted first, so each DebugLog begins
            // a fresh file and then only appends.
            if (null == logFile) {
                String path = logDir + fileName;
                File f = new File(path);
                if (f.exists()) {
                    f.delete();
                }
                if (!f.exists()) {
                    try {
                        File folder = f.getParentFile();
                        if (folder != null && !folder.exists()) {
                            folder.mkdirs();
                        }
                        f.createNewFile();
                    } catch (Exception e) {
                    }
                }
                // Assigned even when creation threw, so later flushes still attempt to write to
                // this path.
                logFile = f;
            }

            if (null != logFile) {
                try {
                    CommonUtils.writeLinesToFile(logFile, buffer, true);
                    // Cleared only after a successful write. On failure the oldest lines are dropped
                    // so the buffer stays below the threshold, and the rest are retried at the next flush.
                    buffer.clear();
                } catch (Throwable e) {
                    // Example with threshold 50 and 50 lines: this drops the oldest 1, leaving 49,
                    // so the next write reaches 50 and retries.
                    buffer.subList(0, buffer.size() - flushThreshold + 1).clear();
                }
            }
        }
    }

    public void setLocation(String dir, String name) {
        if (CommonUtils.isNotEmpty(dir)) {
            this.logDir = dir;
            // Indexing with dir's length is valid because logDir was just set to dir.
            if (logDir.charAt(dir.length() - 1) != '/') {
                logDir = StringFormatter.concat(dir, "/");
            }
        }
        if (CommonUtils.isNotEmpty(name)) {
            this.fileName = name;
        }
    }

}
