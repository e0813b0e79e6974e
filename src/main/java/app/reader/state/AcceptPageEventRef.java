package app.reader.state;

import com.uc.vidchat.business.reader.DefaultWebView;
import com.uc.vidchat.business.reader.ReaderActivity;

import m.Unit;
import m.c.a.Function1;
import m.c.b.FunctionReference;
import m.c.b.Intrinsics;
import m.c.b.Reflection;
import m.e.KDeclarationContainer;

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
    return Reflection.ja(ReaderActivity.class);
  }

  @Override
  public final String getSignature() {
    return "acceptPageEvent(Lcom/uc/vidchat/business/reader/DefaultWebView$PageEvent;)V";
  }

  public final void invoke(DefaultWebView.PageEvent p1) {
    if (p1 == null) {
      Intrinsics.Qg("p1");
      throw null;
    } else {
      ReaderActivity.forwardPageEvent((ReaderActivity) this.receiver, p1);
    }
  }

  @Override
  public Object invoke(Object p1) {
    invoke((DefaultWebView.PageEvent) p1);
    return Unit.INSTANCE;
  }
}
