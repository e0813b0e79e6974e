package app.listener;

import app.event.Event;
import app.event.Report;
import app.event.Status;

/**
 * Static hub whose default dispatcher has no delegate, so events are dropped until a delegate
 * chain is installed.
 */
public class EventHub {
    public interface Listener {
    }

    public static volatile Listener listener = new HubDispatcher(null);

    public static class HubDispatcher implements Listener {
        public Listener delegate = null;

        public HubDispatcher(Listener listener) {
            this.delegate = listener;
        }

        public void dispatch(Event event) {
            Listener next = delegate;
            // Every delegate must be a HubDispatcher, since the cast throws ClassCastException for
            // any other Listener.
            if (next != null) ((HubDispatcher) next).dispatch(event);
        }

        public void dispatch(Report report) {
            Listener next = delegate;
            if (next != null) ((HubDispatcher) next).dispatch(report);
        }

        public void dispatch(Status status) {
            Listener next = delegate;
            if (next != null) ((HubDispatcher) next).dispatch(status);
        }
    }
}
