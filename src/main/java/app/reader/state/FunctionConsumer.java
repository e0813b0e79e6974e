/*
 * Adapts a Kotlin Function1 to an RxJava Consumer. accept passes each item to the function and
 * discards whatever it returns.
 */
package app.reader.state;

import io.reactivex.functions.Consumer;
import kotlin.jvm.functions.Function1;

public final class FunctionConsumer<T> implements Consumer<T> {
    public final Function1<? super T, ?> function;

    public FunctionConsumer(Function1<? super T, ?> function) {
        this.function = function;
    }

    @Override
    public final void accept(T t) {
        this.function.invoke(t);
    }
}
