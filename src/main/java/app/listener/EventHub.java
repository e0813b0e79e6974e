/*
 * Routes request, stat, report, status and timing events through a process-wide chain of
 * dispatchers. Each link forwards an event to its delegate, and the chain ends at the first link
 * without one.
 */
package app.listener;

import app.event.Event;
import app.event.Report;
import app.event.Status;
import app.monitor.StatListener;
import app.stats.RequestTiming;
import net.valsarex.event.RequestListener;
import net.valsarex.stat.RequestEvent;

public class EventHub {
    public interface Listener extends StatListener, RequestListener {
    }

    /**
     * Starts as a dispatcher with no delegate, so events are dropped until a chain is installed;
     * volatile makes a replacement visible to all threads.
     */
    public static volatile Listener listener = new HubDispatcher(null);

    /**
     * Passes request events down its chain of delegates, each of which must be a ListenerWrapper.
     */
    public static class ListenerWrapper implements Listener {
        public Listener delegate = null;

        public ListenerWrapper(Listener listener) {
            this.delegate = listener;
        }

        public void onEvent(RequestEvent event) {
            // Reading the delegate once into a local keeps the null check and the call on the same
            // object if the field changes meanwhile.
            Listener next = delegate;
            if (next != null) ((ListenerWrapper) next).onEvent(event);
        }
    }

    public static class HubDispatcher extends ListenerWrapper {

        public HubDispatcher(Listener listener) {
            super(listener);
        }

        /**
         * Each dispatch overload, like onEvent, needs the delegate to be a HubDispatcher.
         */
        public void dispatch(Event event) {
            Listener next = delegate;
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

        public void dispatch(RequestTiming timing) {
            Listener next = delegate;
            if (next != null) ((HubDispatcher) next).dispatch(timing);
        }
    }
}
