/*
 * Wraps ServiceHost's onGetServerHost as a Kotlin one-argument function reference bound to a
 * ServiceHost receiver. Calling it with CmsResourceData applies that data to the receiver through
 * ServiceHost.applyHostDataTo. The name, owner and signature methods describe the referenced
 * member to Kotlin reflection.
 */
package app.api;

import com.uc.framework.cms.CmsResourceData;
import com.uc.vidchat.model.api.ServiceHost;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import org.jetbrains.annotations.NotNull;

public final class ServerHostCallback extends FunctionReference implements Function1 {

   public ServerHostCallback(ServiceHost serviceHost) {
      // Arity 1, and the given ServiceHost becomes the bound receiver that invoke reads back from
      // this.receiver.
      super(1, serviceHost);
   }

   @NotNull
   public final String getName() {
      return "onGetServerHost";
   }

   @NotNull
   public final KDeclarationContainer getOwner() {
      return Reflection.getOrCreateKotlinClass(ServiceHost.class);
   }

   @NotNull
   public final String getSignature() {
      return "onGetServerHost(Lcom/uc/framework/cms/CmsResourceData;)V";
   }

   public final void invoke(@NotNull CmsResourceData<ServiceHost.ServiceHostData> cmsResourceData) {
      if (cmsResourceData != null) {
         ServiceHost.applyHostDataTo((ServiceHost) this.receiver, cmsResourceData);
         return;
      }
      // Only a null argument reaches this point, and the Kotlin null check throws here, before the
      // throw null line runs.
      Intrinsics.checkNotNullParameter(cmsResourceData, "p1");
      throw null;
   }

   @Override
   public Object invoke(Object o) {
      // The untyped entry point casts its argument, delegates to the typed invoke, and returns
      // Unit as a Kotlin Function1 must.
      invoke((CmsResourceData) o);
      return Unit.INSTANCE;
   }
}
