/*
 * Keeps one process-wide list of installed packages. The list is loaded when the singleton is
 * first requested and reloaded by the shared refresh task after package add or remove broadcasts.
 * refreshPackages writes the list and findPackage reads it while holding the same lock, so a
 * lookup never scans a list that is mid-replace. Callers go through getInstance, so the receiver
 * is registered and the first load has run before any lookup.
 */
package app.packages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import common.thread.TaskExecutor;

import java.util.List;

public class InstalledPackages {
    public static InstalledPackages sInstance = null;
    public static final Runnable refreshTask = new PackageRefreshTask();
    public static List<PackageInfo> installedPackages;
    /**
     * Registered at most once, by the first getInstance call.
     */
    public static PackageChangeReceiver receiver = new PackageChangeReceiver();
    public static final Object lock = new Object();

    private static class PackageChangeReceiver extends BroadcastReceiver {
        PackageChangeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only add and remove actions trigger a refresh; any other action delivered here is
            // ignored.
            if (action.equals("android.intent.action.PACKAGE_ADDED") || action.equals("android.intent.action.PACKAGE_REMOVED")) {
                // Coalesce bursts of package changes into one refresh a second later
                TaskExecutor.cancel(InstalledPackages.refreshTask);
                // The same Runnable instance is passed to cancel and to schedule, so each
                // broadcast works with the one shared task object.
                TaskExecutor.schedule(1, null, InstalledPackages.refreshTask, null, false, 1000);
            }
        }
    }

    public static void refreshPackages() {
        Context context = CommonUtils.get();
        PackageManager packageManager = context.getPackageManager();
        synchronized (lock) {
            try {
                // A failed query leaves the previous list in place, which is null until one query
                // succeeds.
                installedPackages = packageManager.getInstalledPackages(0);
            } catch (Throwable ignored) {
            }
        }
    }

    public static synchronized InstalledPackages getInstance() {
        InstalledPackages instance;
        synchronized (InstalledPackages.class) {
            // Only the first call creates the instance, loads the list synchronously and registers
            // for package broadcasts; later calls just return it.
            if (sInstance == null) {
                sInstance = new InstalledPackages();
                refreshPackages();
                Context theApp = CommonUtils.get();
                BroadcastReceiver pReceiver = receiver;
                if (!(theApp == null || pReceiver == null)) {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("android.intent.action.PACKAGE_ADDED");
                    filter.addAction("android.intent.action.PACKAGE_REMOVED");
                    // Package broadcasts carry package: data URIs, and a filter with no data
                    // scheme would not match intents that carry data.
                    filter.addDataScheme("package");
                    theApp.registerReceiver(pReceiver, filter);
                }
            }
            instance = sInstance;
        }
        return instance;
    }

    public PackageInfo findPackage(String packageName) {
        // With no list loaded yet or a null name, the lookup returns null without taking the lock.
        if (!(packageName == null || installedPackages == null)) {
            synchronized (lock) {
                for (int i = 0; i < installedPackages.size(); i++) {
                    PackageInfo packageInfo = installedPackages.get(i);
                    if (packageName.equals(packageInfo.packageName)) {
                        return packageInfo;
                    }
                }
            }
        }
        return null;
    }

    public boolean hasPackage(String packageName) {
        return findPackage(packageName) != null;
    }
}
