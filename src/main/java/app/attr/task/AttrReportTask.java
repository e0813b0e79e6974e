package app.attr.task;

import com.attr.sdk.task.source.AttrManager;

public final class AttrReportTask implements Runnable {

    @Override
    public void run() {
        // Reporting is delegated to the shared data store of the singleton.
        AttrManager.Holder.INSTANCE.dataStore.report();
    }
}
