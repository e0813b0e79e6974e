/*
 * Holds the app monitor's global switches and forwards configuration to per-event-type settings,
 * the sampling ConfigManager and the RegisterManager. Switches and intervals are applied to every
 * EventType at once, except setEventInterval, which changes one. Registered stat points can later
 * have a measure's range reset by name.
 */
package app.analytics.monitor.delegate;

import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.Measure;
import com.alibaba.mtl.appmonitor.model.MeasureSet;

import app.analytics.monitor.sampling.ConfigManager;
import app.monitor.event.EventReporter;
import app.monitor.event.EventType;
import app.monitor.register.RegisterManager;
import app.monitor.register.StatRegister;

/** The app monitor's switches and its register of stat monitor points. */
public final class AppMonitorCore {
    public static volatile boolean initialized;
    public static volatile boolean skipSampling;

    public static void init() {
        initialized = true;
    }

    public static void setEnabled(boolean enabled) {
        // Enables or disables every event type together; no single type is switched here.
        for (EventType type : EventType.values()) {
            type.setOpen(enabled);
        }
    }

    public static void destroy() {
        initialized = false;
        // Also clears the shared EventReporter, not only the flag.
        EventReporter.getInstance().clear();
    }

    public static void setSampling(int sampling) {
        ConfigManager.getInstance().setSampling(sampling);
    }

    public static void setStatisticsInterval(int interval) {
        for (EventType type : EventType.values()) {
            // CountReporter reads COUNTER's interval before each round, so a new value takes
            // effect from the next scheduled flush.
            type.setStatisticsInterval(interval);
        }
    }

    public static void setEventInterval(EventType type, int interval) {
        if (type != null) {
            type.setStatisticsInterval(interval);
        }
    }

    public static void register(String module, String monitorPoint, MeasureSet measures, DimensionSet dimensions) {
        register(module, monitorPoint, measures, dimensions, false);
    }

    public static void register(String module, String monitorPoint, MeasureSet measures, DimensionSet dimensions, boolean commitDetail) {
        RegisterManager.getInstance().addRegister(new StatRegister(module, monitorPoint, measures, dimensions, commitDetail));
    }

    /** Sets the bounds and the default of a registered measure. */
    public static void updateMeasureValue(String module, String monitorPoint, String measureName, double min, double max, double defaultValue) {
        StatRegister register = RegisterManager.getInstance().findRegister(module, monitorPoint);
        MeasureSet measures = register != null ? register.getMeasureSet() : null;
        // Returns silently when the point is not registered or has no measure set.
        if (measures == null) {
            return;
        }
        for (Measure measure : measures.getMeasures()) {
            // Every measure with a matching name is updated; a null measureName matches none.
            if (measure != null && measureName != null && measureName.equals(measure.getName())) {
                measure.setRange(min, max, defaultValue);
            }
        }
    }
}
