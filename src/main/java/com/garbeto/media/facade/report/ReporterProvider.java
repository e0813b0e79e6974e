/*
 * Lazily created, process-wide holder of the current Reporter. When none has been assigned,
 * getReporter creates and stores a NoOpReporter, so it never returns null.
 */
package com.garbeto.media.facade.report;

public class ReporterProvider {
    public Reporter reporter = null;
    public static volatile ReporterProvider instance;

    public static ReporterProvider getInstance() {
        if (instance == null) {
            synchronized (ReporterProvider.class) {
                if (instance == null) {
                    instance = new ReporterProvider();
                }
            }
        }

        return instance;
    }

    public Reporter getReporter() {
        if (reporter == null) {
            reporter = new NoOpReporter();
        }
        return reporter;
    }
}
