/*
 * Checks that InstalledPackages reads the installed list once and ignores later installs. It
 * refreshes only after its own receiver sees a package-added broadcast, and the refresh comes
 * after a delay on a worker thread.
 */
package app.packages;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** The cached list of installed packages and its refresh on package changes. */
@RunWith(RobolectricTestRunner.class)
public class InstalledPackagesTest {

    @Test
    public void listIsCachedAndRefreshedAfterAPackageIsAdded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the singleton makes getInstance build a fresh list from this test's package
        // manager.
        InstalledPackages.sInstance = null;
        InstalledPackages packages = InstalledPackages.getInstance();
        assertTrue(packages.hasPackage(app.getPackageName()));
        // A null name is never found.
        assertFalse(packages.hasPackage(null));

        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.sharer";
        shadowOf(app.getPackageManager()).installPackage(info);
        // The package is installed, but the cached list does not contain it yet.
        assertFalse(packages.hasPackage("com.example.sharer"));

        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.sharer"));
        // Calls only the InstalledPackages receiver, and only when its filter matches the added
        // intent, so no other registered receiver is triggered.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver == InstalledPackages.receiver
                    && wrapper.intentFilter.match(app.getContentResolver(), added, false, "test") >= 0) {
                wrapper.broadcastReceiver.onReceive(app, added);
            }
        }
        // After 900 ms the refresh is still not visible; the next 100 ms brings the looper to 1000
        // ms, after which it runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertFalse(packages.hasPackage("com.example.sharer"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The refresh runs on a worker thread.
        for (int i = 0; i < 500 && !packages.hasPackage("com.example.sharer"); i++) {
            Thread.sleep(10);
        }
        assertTrue(packages.hasPackage("com.example.sharer"));
    }
}
