/*
 * Reports each session event to the policy center as a connection result. It uses the host and
 * policy of the session captured at construction, not the session passed to onResult.
 */
package net.valsarex;

import app.config.ErrorInfo;
import app.config.ResultCallback;
import net.valsarex.policy.ConnEvent;
import net.valsarex.policy.PolicyCenter;
import net.valsarex.policy.PolicyImpl;
import net.valsarex.util.LogUtil;

public class SessionEventNotifier implements ResultCallback {
   public final Session session;

   @Override
   public void onResult(Session session, int eventType, ErrorInfo event) {
      LogUtil.log("awcn.SessionRequest", "Receive session event", null, new Object[]{"eventType", eventType});
      ConnEvent statistic = new ConnEvent();
      // Only EVENT_CONNECTED counts as success; every other event type is reported as a failure.
      if (eventType == Session.EVENT_CONNECTED) {
         statistic.isSuccess = true;
      }

      ((PolicyImpl) PolicyCenter.getInstance()).notifyConnEvent(this.session.host, this.session.policy, statistic);
   }

   /**
    * The view model argument is not kept; only the session is stored.
    */
   public SessionEventNotifier(ProfileEditViewModel viewModel, Session session) {
      this.session = session;
   }
}
