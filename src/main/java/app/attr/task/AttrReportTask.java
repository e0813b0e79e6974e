/*
 * Runnable whose only work is loading the AttrManager config store's cache.
 */
package app.attr.task;

import app.attr.AttrManager;

public final class AttrReportTask implements Runnable {

    @Override
    public void run() {
        AttrManager.SingletonHolder.INSTANCE.configStore.loadCache();
    }
}
