/*
 * Static state and helpers for per-process liveness monitoring. start records the process type and
 * application context, creates the settings store and handler once, and posts the AliveMonitor
 * task, which reads these static fields on each run. reportAwake sends one-off "awake" events, and
 * the proc-file and PSS readers supply values for the alive report.
 */
package push.channel.monitor;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Handler;

import support.prefs.AppMonitor;

import push.channel.dispatch.AliveSender;
import push.channel.dispatch.ChannelDispatcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import push.channel.base.storage.SettingsStore;

public class ProcessMonitor {
    /**
     * One hour in milliseconds: 3,600,000.
     */
    static final long INTERVAL = 1000 * 60 * 60;
    /**
     * Fifteen minutes, or 900,000 ms, of lateness allowed before the alive index restarts.
     */
    static final long TOLERANCE = 1000 * 60 * 60 / 4;

    public static Handler sHandler;
    public static Context mContext;

    public static Runnable aliveTask = new AliveMonitor();
    public static int processType = -1;
    public static SettingsStore settingsStore;

    public static int getProcessPss(Context context) {
        // Returns -1 when there is no context, no ActivityManager, no memory info, or any
        // exception; otherwise it returns the total PSS from Debug.MemoryInfo, which Android gives
        // in kilobytes.
        int pss = -1;

        try {
            if (context != null) {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

                if (am != null) {
                    int pid = android.os.Process.myPid();
                    Debug.MemoryInfo[] mis = am.getProcessMemoryInfo(new int[]{pid});

                    if (mis != null && mis.length >= 1) {
                        Debug.MemoryInfo mi = mis[0];

                        pss = mi.getTotalPss();
                    }
                }
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        return pss;
    }

    /**
     * 读取当前进程 /proc 目录下指定文件的第一行
     */
    public static String readProcFile(String filePath) {
        String con = null;
        FileReader fr = null;
        BufferedReader br = null;

        try {
            // For example, "oom_adj" reads /proc/<own pid>/oom_adj. Only the first line is
            // returned, or null if the file is missing or unreadable.
            File f = new File("/proc/" + android.os.Process.myPid() + "/" + filePath);

            fr = new FileReader(f);
            br = new BufferedReader(fr);
            con = br.readLine();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception ignore) {
                }
            }

            if (fr != null) {
                try {
                    fr.close();
                } catch (Exception ignore) {
                }
            }
        }

        return con;
    }

    public static void reportAwake(int cat, String labelName) {
        Map<String, String> extras = new HashMap<>();
        extras.put("_cat", String.valueOf(cat));
        extras.put("_label", labelName);

        ChannelDispatcher dispatcher = ChannelDispatcher.sInstance;
        // The alive sender is created lazily on first use and shared with AliveMonitor.
        if (dispatcher.aliveSender == null) {
            dispatcher.aliveSender = new AliveSender(dispatcher);
        }
        dispatcher.aliveSender.onEvent("awake", extras);
    }

    public static void start(Context ctx, int processType) {
        ProcessMonitor.processType = processType;
        mContext = ctx.getApplicationContext();

        // The store and handler are made only on the first call. new Handler() binds to the
        // calling thread's Looper, so that first call must come from a thread that has one.
        if (settingsStore == null) {
            settingsStore = AppMonitor.getSettingsStore(ctx, "7de011cbb03119b3");
            sHandler = new Handler();
        }

        sHandler.postDelayed(aliveTask, 0);
    }
}
