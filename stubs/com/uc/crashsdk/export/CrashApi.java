// Stand-in for the crash SDK (not served; no server). It records how the last run ended in the
// app's preferences: a Java crash writes a crash log under files/crashsdk (with the client's
// callback info) and type 3, onExit writes type 1 (normal), and a run that ended neither way
// counts as killed (type 4). getLastExitType answers for the run before this one.
package com.uc.crashsdk.export;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

public class CrashApi {
    public static final int EXIT_NORMAL = 1;
    public static final int EXIT_JAVA_CRASH = 3;
    public static final int EXIT_KILLED = 4;
    private static final String PREFS = "crashsdk_stand_in";
    private static final String KEY = "exit_type";
    private static final int RUNNING = 0;

    private static CrashApi instance;

    private final Context context;
    private final ICrashClient client;
    private final int lastExitType;

    private CrashApi(Context context, ICrashClient client) {
        this.context = context;
        this.client = client;
        int stored = prefs().getInt(KEY, EXIT_NORMAL);
        this.lastExitType = stored == RUNNING ? EXIT_KILLED : stored;
        prefs().edit().putInt(KEY, RUNNING).commit();
    }

    /**
     * Each call is one start of the app (a process makes one; a test JVM starts the app many
     * times): it reads how the run before ended and catches this run's crashes in place of an
     * earlier start's catcher.
     */
    public static synchronized CrashApi createInstanceEx(Context context, String appId, boolean debug, Bundle customInfo, ICrashClient client) {
        instance = new CrashApi(context.getApplicationContext() != null ? context.getApplicationContext() : context, client);
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Catcher(previous instanceof Catcher ? ((Catcher) previous).previous : previous));
        return instance;
    }

    /** Records the crash for the current start, then hands it on. */
    static final class Catcher implements Thread.UncaughtExceptionHandler {
        final Thread.UncaughtExceptionHandler previous;

        Catcher(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            instance.onCrash(ex);
            if (previous != null) {
                previous.uncaughtException(thread, ex);
            }
        }
    }

    public static CrashApi getInstance() {
        return instance;
    }

    public int getLastExitType() {
        return lastExitType;
    }

    public void onExit() {
        prefs().edit().putInt(KEY, EXIT_NORMAL).commit();
    }

    void onCrash(Throwable ex) {
        prefs().edit().putInt(KEY, EXIT_JAVA_CRASH).commit();
        try {
            File dir = new File(context.getFilesDir(), "crashsdk");
            dir.mkdirs();
            File log = new File(dir, "crash_" + System.currentTimeMillis() + ".log");
            PrintWriter out = new PrintWriter(new FileWriter(log));
            ex.printStackTrace(out);
            if (client != null) {
                for (String category : new String[]{"activity_record:", "user_action:"}) {
                    String info = client.onGetCallbackInfo(category, false);
                    if (info != null) {
                        out.println(category);
                        out.println(info);
                    }
                }
            }
            out.close();
            if (client != null) {
                client.onLogGenerated(log, "java");
            }
        } catch (Exception ignored) {
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
