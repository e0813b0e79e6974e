/*
 * Records monitor events. Each commit method passes its event type, module and monitor point
 * through accepts, and only when that passes starts the count reporter and hands the event to
 * EventReporter. begin/end and the transaction pair time an interval with elapsedRealtime, keeping
 * start times in startTimes until the matching end, and commit the elapsed milliseconds as a stat.
 */
package lib.monitor;

import android.os.SystemClock;

import com.alibaba.mtl.appmonitor.Transaction;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.Measure;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValue;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.analytics.ipc.core.CountReporter;
import app.analytics.ipc.core.report.error.ErrorCodes;
import app.analytics.ipc.log.Logger;
import app.analytics.monitor.delegate.AppMonitorCore;
import app.analytics.monitor.sampling.ConfigManager;
import app.monitor.event.EventReporter;
import app.monitor.event.EventType;
import app.monitor.register.RegisterManager;
import app.monitor.register.StatRegister;

/**
 * The app monitor's commit calls: counters, alarms (success / fail), stats and timed measures
 * (begin/end, transactions). Each kind is taken only while the monitor is initialized, its event
 * type is open and the event is sampled.
 */
public final class AppMonitor {
    /**
     * Start times in ms keyed by module$monitorPoint$measureName, or by transaction id and measure
     * name; a second begin for the same key replaces the first.
     */
    public static final Map<String, Long> startTimes = new ConcurrentHashMap<>();

    private static boolean accepts(EventType type, String module, String monitorPoint) {
        // A null module or monitor point is refused with a warning before any config lookup.
        if (module == null || monitorPoint == null) {
            Logger.w("AppMonitor", "module & monitorPoint must not null");
            return false;
        }
        // Beyond initialization and the event type being open, either sampling is skipped for all
        // events or the config must sample this module and point.
        return AppMonitorCore.initialized && type.isOpen()
                && (AppMonitorCore.skipSampling || ConfigManager.getInstance().isSampled(type, module, monitorPoint));
    }

    public static void commitCount(String module, String monitorPoint, String arg, double value) {
        if (accepts(EventType.COUNTER, module, monitorPoint)) {
            // The reporter is started only for accepted events.
            CountReporter.ensureStarted();
            EventReporter.getInstance().commit(EventType.COUNTER.getEventId(), module, monitorPoint, arg, value);
        }
    }

    public static void commitSuccess(String module, String monitorPoint, String arg) {
        if (accepts(EventType.ALARM, module, monitorPoint)) {
            CountReporter.ensureStarted();
            EventReporter.getInstance().commitAlarm(module, monitorPoint, arg, true, null);
        }
    }

    public static void commitFail(String module, String monitorPoint, String arg, String errorCode, String errorMsg) {
        if (accepts(EventType.ALARM, module, monitorPoint)) {
            CountReporter.ensureStarted();
            Logger.d("commitFail", "module", module, "monitorPoint", monitorPoint, "errorCode", errorCode, "errorMsg", errorMsg);
            EventReporter.getInstance().commitAlarm(module, monitorPoint, arg, false, errorCode);
        }
    }

    /** A single value for the monitor point's first registered measure. */
    public static void commitStat(String module, String monitorPoint, DimensionValueSet dimensions, double value) {
        // The lookup happens before accepts, so an unregistered point is logged even when the
        // event would not be taken.
        StatRegister register = RegisterManager.getInstance().findRegister(module, monitorPoint);
        MeasureSet measures = register != null ? register.getMeasureSet() : null;
        List<Measure> list = measures != null ? measures.getMeasures() : null;
        if (list == null || list.isEmpty()) {
            Logger.w("AppMonitor", "no measure registered", "module", module, "monitorPoint", monitorPoint);
            return;
        }
        // Only the first registered measure gets the value; the set overload then applies accepts.
        commitStat(module, monitorPoint, dimensions, values(list.get(0).getName(), value));
    }

    public static void commitStat(String module, String monitorPoint, DimensionValueSet dimensions, MeasureValueSet measures) {
        if (accepts(EventType.STAT, module, monitorPoint)) {
            CountReporter.ensureStarted();
            EventReporter.getInstance().commitStat(module, monitorPoint, dimensions, measures);
        }
    }

    public static void begin(String module, String monitorPoint, String measureName) {
        // elapsedRealtime keeps counting through deep sleep, so an interval that spans sleep
        // includes it.
        startTimes.put(module + '$' + monitorPoint + '$' + measureName, SystemClock.elapsedRealtime());
    }

    /** Commits the time since begin (ms) as the measure's value; without a begin nothing happens. */
    public static void end(String module, String monitorPoint, String measureName) {
        // remove, not get, so a second end without a new begin commits nothing.
        Long start = startTimes.remove(module + '$' + monitorPoint + '$' + measureName);
        if (start != null) {
            // Example: begin at 1000 ms of elapsed time and end at 1250 commits 250 under
            // measureName, with no dimensions.
            commitStat(module, monitorPoint, null, values(measureName, SystemClock.elapsedRealtime() - start));
        }
    }

    public static void beginTransaction(Transaction transaction, String measureName) {
        if (transaction != null) {
            startTimes.put(transaction.transactionId + '$' + measureName, SystemClock.elapsedRealtime());
        }
    }

    public static void endTransaction(Transaction transaction, String measureName) {
        // A null transaction takes no start time and commits nothing.
        Long start = transaction != null ? startTimes.remove(transaction.transactionId + '$' + measureName) : null;
        if (start != null) {
            commitStat(transaction.module, transaction.monitorPoint, transaction.dimensionValues,
                    values(measureName, SystemClock.elapsedRealtime() - start));
        }
    }

    public static void logException(ErrorCodes code, Throwable e) {
        // A null code is logged with a null tag.
        Logger.e(code != null ? code.name() : null, e);
    }

    /**
     * Wraps one value as a set holding only measureName.
     */
    private static MeasureValueSet values(String measureName, double value) {
        MeasureValue measureValue = new MeasureValue();
        measureValue.setValue(value);
        MeasureValueSet set = new MeasureValueSet();
        set.setValue(measureName, measureValue);
        return set;
    }
}
