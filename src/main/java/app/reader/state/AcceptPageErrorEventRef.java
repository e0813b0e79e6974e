/*
 * Wraps a ReaderActivity as a one-argument Kotlin function, so it can be passed where a function
 * taking a PageErrorEvent is expected. The name, owner and signature methods supply the reflection
 * metadata Kotlin expects. Both invoke forms pass the event on to the activity's handlePageError,
 * and the untyped one returns Unit.
 */
package app.reader.state;

import com.uc.vidchat.business.reader.DefaultWebView;
import com.uc.vidchat.business.reader.ReaderActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

public final class AcceptPageErrorEventRef extends FunctionReference implements Function1 {

  public AcceptPageErrorEventRef(ReaderActivity receiver) {
    super(1, receiver);
  }

  @Override
  public final String getName() {
    return "acceptPageErrorEvent";
  }

  @Override
  public final KDeclarationContainer getOwner() {
    return Reflection.getOrCreateKotlinClass(ReaderActivity.class);
  }

  @Override
  public final String getSignature() {
    return "acceptPageErrorEvent(Lcom/uc/vidchat/business/reader/DefaultWebView$PageErrorEvent;)V";
  }

  public final void invoke(DefaultWebView.PageErrorEvent event) {
    if (event == null) {
      Intrinsics.checkNotNullParameter(event, "p1");
      throw null;
    } else {
      ((ReaderActivity) this.receiver).handlePageError(event);
    }
  }

  @Override
  public Object invoke(Object event) {
    // A value that is not a PageErrorEvent fails this cast with ClassCastException.
    invoke((DefaultWebView.PageErrorEvent) event);
    return Unit.INSTANCE;
  }
}
