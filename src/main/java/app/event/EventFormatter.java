package app.event;

import com.uc.datawings.DataWings;

/**
 * Formats perf events for the event store.
 */
public class EventFormatter {

    /**
     * The parameters of one event: the same key and value map that DataWings records.
     */
    public static class EventParams extends DataWings.Builder {
    }
}
