/*
 * Runnable wrapper for InstalledPackages.refreshPackages, queued after package add or remove
 * broadcasts.
 */
package app.packages;

public final class PackageRefreshTask implements Runnable {
    @Override
    public void run() {
        InstalledPackages.refreshPackages();
    }
}
