package app.reactive;

import com.jakewharton.rxrelay2.BehaviorRelay;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.functions.Consumer;

/**
 * Holds the last value it accepted: a new observer gets that value first, then every later one.
 */
public class ObservableValue<T> extends Observable<T> implements Consumer<T> {
    private final BehaviorRelay<T> relay = BehaviorRelay.create();

    @Override
    public void accept(T value) {
        relay.accept(value);
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        relay.subscribe(observer);
    }
}
