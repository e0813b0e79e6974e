package app.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.event.Event;
import app.listener.EventHub;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** The rules of the shared observer helpers: SafeObserver, StateFlags and EventHub. */
public class ObserverRulesTest {
    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /** A failing source ends quietly in a SafeObserver: nothing reaches Rx's global error handler. */
    @Test
    public void safeObserverSwallowsErrors() {
        List<Throwable> undelivered = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(undelivered::add);
        Observable.<String>error(new IOException("offline")).subscribe(new SafeObserver<>());
        Observable.just("a", "b").subscribe(new SafeObserver<>());
        assertTrue(undelivered.isEmpty());
    }

    /** The flags are shared: one caller's value reaches an observer that subscribes later. */
    @Test
    public void stateFlagsReplayTheLastValue() {
        StateFlags.readyFlag.accept(false);
        StateFlags.readyFlag.accept(true);
        TestObserver<Boolean> late = StateFlags.readyFlag.test();
        late.assertValue(true);
        StateFlags.readyFlag.accept(false);
        late.assertValues(true, false);
    }

    /** The hub drops events until a chain is installed; a chain hands each event to its end. */
    @Test
    public void eventHubForwardsAlongItsChain() {
        Event event = new Event();
        ((EventHub.HubDispatcher) EventHub.listener).dispatch(event);
        List<Event> received = new ArrayList<>();
        EventHub.HubDispatcher sink = new EventHub.HubDispatcher(null) {
            @Override
            public void dispatch(Event e) {
                received.add(e);
            }
        };
        new EventHub.HubDispatcher(new EventHub.HubDispatcher(sink)).dispatch(event);
        assertEquals(List.of(event), received);
    }
}
