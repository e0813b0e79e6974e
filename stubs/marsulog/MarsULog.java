// Stand-in for the native log library "marsulog" (a native .so, not available here). It does the
// library's work in Java: appends each record as a line of text to
// <log_path>/<name_prefix>_<yyyyMMdd>.xlog, honours the level, the console switch, the file size
// limit (a full file rolls over to a numbered one) and the alive time (older files are removed on
// open). No compression and no encryption: the public key is accepted and not used.
package marsulog;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class MarsULog {
    private static final String[] LEVELS = {"V", "D", "I", "W", "E", "F"};

    private static int level = 0;
    private static boolean consoleOpen = false;
    private static boolean errLogOpen = false;
    private static int appenderMode = 0;
    private static long maxFileSize = 0;
    private static long maxAliveSeconds = 10L * 24 * 60 * 60;
    private static String logDir;
    private static String prefix = "ulog";
    private static Writer writer;
    private static File current;

    private MarsULog() {
    }

    /**
     * cacheDays and compressMode are ignored here, and cachePath is used only when logPath is
     * null, so records always go straight into the log directory; the native library, given a
     * cache directory and a nonzero cacheDays, first keeps new log files in the cache directory
     * and moves them to the log directory later.
     */
    public static synchronized void appenderOpen(int mode, int cacheDays, String logPath, String cachePath,
                                                 String namePrefix, int compressMode, String pubKey) {
        appenderMode = mode;
        logDir = logPath != null ? logPath : cachePath;
        if (namePrefix != null) {
            prefix = namePrefix;
        }
        File dir = logDir != null ? new File(logDir) : null;
        if (dir == null || !(dir.isDirectory() || dir.mkdirs())) {
            return;
        }
        File[] old = dir.listFiles();
        long limit = System.currentTimeMillis() - maxAliveSeconds * 1000L;
        if (old != null) {
            for (File f : old) {
                if (f.getName().startsWith(prefix + "_") && f.lastModified() < limit) {
                    f.delete();
                }
            }
        }
    }

    public static synchronized void write(int lvl, String tag, String filename, String funcname, int line,
                                          long pid, long tid, long maintid, String log) {
        if (lvl < level) {
            return;
        }
        String text = String.format(Locale.US, "[%s][%s][%d, %d%s][%s][%s, %s, %d][%s",
                LEVELS[Math.max(0, Math.min(5, lvl))],
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()),
                pid, tid, tid == maintid ? "*" : "", tag, filename, funcname, line, log);
        if (consoleOpen) {
            Log.println(Log.VERBOSE + Math.max(0, Math.min(5, lvl)), tag != null ? tag : "ulog", log != null ? log : "");
        }
        try {
            Writer out = writer();
            if (out != null) {
                out.write(text);
                out.write('\n');
                if (appenderMode == 1 || lvl >= 4) {
                    out.flush();
                }
            }
        } catch (IOException e) {
            closeQuietly();
        }
    }

    private static Writer writer() throws IOException {
        if (logDir == null) {
            return null;
        }
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        File file = new File(logDir, prefix + "_" + day + ".xlog");
        if (maxFileSize > 0 && file.length() >= maxFileSize) {
            int n = 1;
            File rolled;
            do {
                rolled = new File(logDir, prefix + "_" + day + "_" + n++ + ".xlog");
            } while (rolled.exists());
            closeQuietly();
            file.renameTo(rolled);
        }
        if (writer == null || !file.equals(current) || !file.exists()) {
            closeQuietly();
            current = file;
            writer = new FileWriter(file, true);
        }
        return writer;
    }

    public static synchronized void flush() {
        try {
            if (writer != null) {
                writer.flush();
            }
        } catch (IOException e) {
            closeQuietly();
        }
    }

    public static synchronized void close() {
        flush();
        closeQuietly();
    }

    private static void closeQuietly() {
        try {
            if (writer != null) {
                writer.close();
            }
        } catch (IOException ignored) {
        }
        writer = null;
    }

    public static synchronized void addExtraInfo(String filepath, String info, String checkSum) {
        try {
            Writer out = new FileWriter(filepath, true);
            out.write(info + (checkSum != null ? " " + checkSum : "") + "\n");
            out.close();
        } catch (IOException ignored) {
        }
    }

    /** The lines of today's log file whose write time lies between the two times (seconds). */
    public static synchronized String periodLogs(String path, int beginTime, int endTime) {
        flush();
        File file = current;
        if (file == null || !file.exists()) {
            return "";
        }
        long from = beginTime * 1000L;
        long to = endTime * 1000L;
        StringBuilder sb = new StringBuilder();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        try (java.io.BufferedReader in = new java.io.BufferedReader(new java.io.FileReader(file))) {
            for (String l; (l = in.readLine()) != null; ) {
                try {
                    long t = format.parse(l.substring(4, 27)).getTime();
                    if (t >= from && t <= to) {
                        sb.append(l).append('\n');
                    }
                } catch (Exception ignored) {
                }
            }
        } catch (IOException ignored) {
        }
        return sb.toString();
    }

    public static int getLevel() {
        return level;
    }

    public static void setLevel(int lvl) {
        level = lvl;
    }

    public static void setConsoleOpen(boolean open) {
        consoleOpen = open;
    }

    public static void setErrLogOpen(boolean open) {
        errLogOpen = open;
    }

    public static void setAppenderMode(int mode) {
        appenderMode = mode;
    }

    public static void setMaxFileSize(long size) {
        maxFileSize = size;
    }

    public static void setMaxAliveTime(long seconds) {
        maxAliveSeconds = seconds;
    }
}
