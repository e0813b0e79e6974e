/*
 * Turns session lifecycle events into connection outcomes for one request model. A connect
 * failure, or a disconnect of a session that is not in the pool, is reported to the callback as a
 * failure. A disconnect of a pooled session is reported as a disconnect. A successful connect
 * either closes the session when a close is pending, or adds it to the model's SessionPool and
 * commits a policy alarm and the connect statistics; in both cases the model is then finished.
 * Events with a null session, and any other event type, are ignored.
 */
package net.valsarex;

import java.util.List;
import app.config.ErrorInfo;
import app.config.ResultCallback;
import net.valsarex.monitor.IMonitor;
import net.valsarex.monitor.Monitor;
import net.valsarex.statistics.AlarmRecord;
import net.valsarex.util.LogUtil;

public class ConnectEventListener implements ResultCallback {
   public final ProfileEditViewModel viewModel;
   public final ProfileEditViewModel.Callback callback;
   /**
    * Passed unchanged to the callback's onFailed and onDisconnect.
    */
   public final long timeoutMs;

   @Override
   public void onResult(Session session, int eventType, ErrorInfo event) {
      if (session != null) {
         // A null event counts as error code 0 with an empty message.
         int errCode = event == null ? 0 : event.errorCode;
         String errMsg = event == null ? "" : event.message;
         switch(eventType) {
         // Every branch casts the callback to ConnectCallback, so it must be one.
         case Session.EVENT_CONNECT_FAILED:
            LogUtil.log("awcn.SessionRequest", null, session.seq, new Object[]{"Session", session, "EventType", eventType, "Event", event});
            this.viewModel.handleSessionEvent(session, errCode, errMsg);
            ((ProfileEditViewModel.ConnectCallback) this.callback).onFailed(session, this.timeoutMs, eventType, errCode);
            break;
         case Session.EVENT_CONNECTED: {
            LogUtil.log("awcn.SessionRequest", null, session.seq, new Object[]{"Session", session, "EventType", eventType, "Event", event});
            this.viewModel.handleSessionEvent(session, 0, null);
            ProfileEditViewModel.ConnectCallback connectCallback = (ProfileEditViewModel.ConnectCallback) this.callback;
            LogUtil.log("awcn.SessionRequest", "Connect Success", connectCallback.connInfo.seq, new Object[]{"session", session, "host", connectCallback.viewModel.mHost});

            try {
               // the request no longer wants this connection: close it instead of pooling it
               if (connectCallback.viewModel.pendingClose) {
                  connectCallback.viewModel.pendingClose = false;
                  session.close(false);
                  // The finally block still runs, so finish() is called for a closed session too.
                  return;
               }

               ProfileEditViewModel request = connectCallback.viewModel;
               request.sessionPool.addSession(request, session);
               AlarmRecord alarm = new AlarmRecord();
               alarm.module = "networkPrefer";
               alarm.monitorPoint = "policy";
               alarm.arg = ProfileEditViewModel.getMonitorArg(connectCallback.viewModel);
               alarm.isSuccess = true;
               IMonitor delegate = ((Monitor.Proxy) Monitor.instance).delegate;
               // The alarm is skipped when the monitor has no delegate, but the statistic below is
               // still committed.
               if (delegate != null) {
                  ((Monitor.Proxy) delegate).commitAlarm(alarm);
               }

               connectCallback.viewModel.sessionStat.syncValueFromSession(session);
               connectCallback.viewModel.sessionStat.ret = 1;
               // Elapsed time runs from the stat's start timestamp: start 1000 and now 1350 give
               // totalTime 350.
               connectCallback.viewModel.sessionStat.totalTime = System.currentTimeMillis() - connectCallback.viewModel.sessionStat.start;
               ((Monitor.Proxy) Monitor.instance).commitStat(connectCallback.viewModel.sessionStat);
            } catch (Exception e) {
               LogUtil.error("awcn.SessionRequest", "[onSuccess]:", connectCallback.connInfo.seq, e, new Object[0]);
            } finally {
               // Runs after success, after the pending-close return and after a logged exception.
               connectCallback.viewModel.finish();
            }
            break;
         }
         case Session.EVENT_DISCONNECTED:
            LogUtil.log("awcn.SessionRequest", null, session.seq, new Object[]{"Session", session, "EventType", eventType, "Event", event});
            this.viewModel.handleSessionEvent(session, errCode, errMsg);
            boolean reUse = false;
            SessionPool pool = this.viewModel.sessionPool;
            // Takes the pool's own read lock so the membership check sees a consistent list.
            pool.readLock.lock();

            try {
               List list = pool.sessionsByKey.get(this.viewModel);
               if (list != null && list.indexOf(session) != -1) {
                  reUse = true;
               }
            } finally {
               pool.readLock.unlock();
            }

            // A session still pooled under this model gets a disconnect; one not found there is
            // reported as failed.
            if (reUse) {
               ((ProfileEditViewModel.ConnectCallback) this.callback).onDisconnect(session, this.timeoutMs, eventType);
               return;
            }

            ((ProfileEditViewModel.ConnectCallback) this.callback).onFailed(session, this.timeoutMs, eventType, errCode);
         }

      }
   }

   public ConnectEventListener(ProfileEditViewModel viewModel, ProfileEditViewModel.Callback callback, long timeout) {
      this.viewModel = viewModel;
      this.callback = callback;
      this.timeoutMs = timeout;
   }
}
