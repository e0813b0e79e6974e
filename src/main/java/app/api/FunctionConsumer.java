/*
 * Adapts a Kotlin one-argument function to an RxJava Consumer: accept passes each value to the
 * function, then checks that its result is not null.
 */
package app.api;

import io.reactivex.functions.Consumer;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class FunctionConsumer<T> implements Consumer<T> {

   public final Function1 function;

   public FunctionConsumer(Function1 function) {
      this.function = function;
   }

   public final void accept(T param) {
      Object result = function.invoke(param);
      Intrinsics.checkExpressionValueIsNotNull(result, "invoke(...)");
   }
}
