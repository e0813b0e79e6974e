package app.event;

import com.uc.datawings.DataWings;

/**
 * The data of one perf event.
 */
public class EventData {

    /**
     * The parameters of one event: the same key and value map that DataWings records.
     */
    public static class EventParams extends DataWings.Builder {
    }
}
