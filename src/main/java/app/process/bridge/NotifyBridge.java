package app.process.bridge;

/**
 * Receives the event bytes that CommonUtils.notifyBytes hands to the runtime's bridge.
 */
public interface NotifyBridge {
    void dispatch(byte eventId, byte flag);
}
