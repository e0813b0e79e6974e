/*
 * Wraps a ReaderActivity as a one-argument Kotlin function, so it can be passed where a function
 * taking a PageEvent is expected. The name, owner and signature methods supply the reflection
 * metadata Kotlin expects, and both invoke forms hand the event to the activity's handlePageEvent,
 * the untyped one casting it and returning Unit.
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

public final class AcceptPageEventRef extends FunctionReference implements Function1 {
  public AcceptPageEventRef(ReaderActivity receiver) {
    super(1, receiver);
  }

  @Override
  public final String getName() {
    return "acceptPageEvent";
  }

  @Override
  public final KDeclarationContainer getOwner() {
    return Reflection.getOrCreateKotlinClass(ReaderActivity.class);
  }

  @Override
  public final String getSignature() {
    return "acceptPageEvent(Lcom/uc/vidchat/business/reader/DefaultWebView$PageEvent;)V";
  }

  public final void invoke(DefaultWebView.PageEvent event) {
    if (event == null) {
      Intrinsics.checkNotNullParameter(event, "p1");
      throw null;
    } else {
      ((ReaderActivity) this.receiver).handlePageEvent(event);
    }
  }

  @Override
  public Object invoke(Object event) {
    invoke((DefaultWebView.PageEvent) event);
    return Unit.INSTANCE;
  }
}
