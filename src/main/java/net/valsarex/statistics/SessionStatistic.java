package net.valsarex.statistics;

import net.valsarex.Session;

/**
 * The outcome of connecting one session: its host, sequence id and connection kind, the result
 * (1 on success), the last error, and when it started and how long it took in milliseconds.
 */
public class SessionStatistic {
    public String host;
    public String seq;
    public String connType;
    public int ret;
    public int errorCode;
    public String errorMsg;
    public long start;
    public long totalTime;

    public void syncValueFromSession(Session session) {
        host = session.host;
        seq = session.seq;
        connType = session.connType.getKind().name();
    }
}
