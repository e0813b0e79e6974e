package net.valsarex;

import android.content.Context;

import net.valsarex.entity.ConnectionType;
import net.valsarex.monitor.Monitor;
import net.valsarex.statistics.SessionStatistic;
import net.valsarex.thread.TaskScheduler;

import java.util.concurrent.TimeUnit;

/**
 * A request for sessions to one host: start opens a session of the given kind, and a session
 * that connects goes into the shared pool under this request. A pooled session that is lost is
 * opened again with the same kind.
 */
public class ProfileEditViewModel {
    public final SessionCenter manager;
    public final String mHost;
    public final SessionPool sessionPool;
    public final SessionStatistic sessionStat = new SessionStatistic();
    public Strategy strategy;
    public long connectTimeout = 10000;
    public volatile boolean pendingClose;
    public volatile boolean connecting;

    public ProfileEditViewModel(SessionCenter manager, String host) {
        this.manager = manager;
        this.mHost = host;
        this.sessionPool = manager.sessionPool;
    }

    /**
     * The argument of this request's alarms: its host.
     */
    public static String getMonitorArg(ProfileEditViewModel request) {
        return request.mHost;
    }

    public void start(Context context, ConnectionType.Kind kind, String seq) {
        connecting = true;
        sessionStat.start = System.currentTimeMillis();
        Session session = new Session(mHost, seq);
        session.connType = new ConnectionType(kind);
        session.policy = strategy;
        ConnectCallback callback = new ConnectCallback(this, context, session);
        session.callbacks.add(new ConnectEventListener(this, callback, connectTimeout));
        session.callbacks.add(new SessionEventNotifier(this, session));
        session.connect((int) connectTimeout);
    }

    public void handleSessionEvent(Session session, int errorCode, String errorMsg) {
        sessionStat.errorCode = errorCode;
        sessionStat.errorMsg = errorMsg;
    }

    public void finish() {
        connecting = false;
    }

    /**
     * What a session's events are reported to.
     */
    public interface Callback {
    }

    /**
     * The callback of one connect attempt: connInfo is the session being connected.
     */
    public static class ConnectCallback implements Callback {
        public final ProfileEditViewModel viewModel;
        public final Context context;
        public final Session connInfo;

        public ConnectCallback(ProfileEditViewModel viewModel, Context context, Session connInfo) {
            this.viewModel = viewModel;
            this.context = context;
            this.connInfo = connInfo;
        }

        public void onFailed(Session session, long timeout, int eventType, int errorCode) {
            viewModel.sessionStat.syncValueFromSession(session);
            viewModel.sessionStat.ret = 0;
            viewModel.sessionStat.totalTime = System.currentTimeMillis() - viewModel.sessionStat.start;
            Monitor.instance.commitStat(viewModel.sessionStat);
            viewModel.finish();
        }

        public void onDisconnect(Session session, long timeout, int eventType) {
            viewModel.sessionPool.removeSession(viewModel, session);
            TaskScheduler.schedule(new ReconnectTask(this, session), 0, TimeUnit.MILLISECONDS);
        }
    }
}
