/*
 * Enumerates the monitor event kinds with fixed ids and per-kind settings that can be changed at
 * runtime; getEventType maps an id back to its kind.
 */
package app.monitor.event;

/**
 * The kinds of monitor events, each with its event id, on/off switch and statistics interval
 * (seconds).
 */
public enum EventType {
    ALARM(65501, 30),
    COUNTER(65502, 300),
    STAT(65503, 300);

    private final int eventId;
    /**
     * Volatile because the switch and interval live on shared enum constants read from any thread.
     */
    private volatile boolean open = true;
    private volatile int statisticsInterval;

    EventType(int eventId, int statisticsInterval) {
        this.eventId = eventId;
        this.statisticsInterval = statisticsInterval;
    }

    public int getEventId() {
        return eventId;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public int getStatisticsInterval() {
        return statisticsInterval;
    }

    public void setStatisticsInterval(int statisticsInterval) {
        this.statisticsInterval = statisticsInterval;
    }

    /**
     * Linear search over the constants; an id that matches none, such as 0, returns null.
     */
    public static EventType getEventType(int eventId) {
        for (EventType type : values()) {
            if (type.eventId == eventId) {
                return type;
            }
        }
        return null;
    }
}
