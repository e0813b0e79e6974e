package app.analytics.ipc.core.report.error;

/** The parts of the analytics service an internal error is reported for. */
public enum ErrorCodes {
    /** The app monitor (AppMonitor / AppMonitorCore). */
    AP
}
