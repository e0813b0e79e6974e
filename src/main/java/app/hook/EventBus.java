/*
 * Holds a global hook dispatcher whose events pass along a chain of delegates.
 */
package app.hook;

public class EventBus {
    public static volatile Hook bus = new BusDispatcher(null);

    public static class BusDispatcher implements Hook {
        public Hook delegate = null;

        public BusDispatcher(Hook hook) {
            this.delegate = hook;
        }

        /**
         * Ends silently when no delegate is set; otherwise the delegate must itself be a
         * BusDispatcher.
         */
        public void dispatch(HookEvent event) {
            Hook next = delegate;
            if (next != null) ((BusDispatcher) next).dispatch(event);
        }
    }

}
