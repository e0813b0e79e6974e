/*
 * Observer base that ignores every event. onSubscribe and onError only throw on null arguments, so
 * errors reaching it go unhandled unless a subclass overrides the callbacks it needs.
 */
package app.observer;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import kotlin.jvm.internal.Intrinsics;

public class SafeObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
        if (d == null) {
            Intrinsics.checkParameterIsNotNull(d, "d");
            throw null;
        }
    }

    @Override
    public void onError(Throwable e) {
        if (e == null) {
            Intrinsics.checkParameterIsNotNull(e, "e");
            throw null;
        }
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onComplete() {
    }
}
