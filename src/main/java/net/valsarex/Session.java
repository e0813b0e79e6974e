package net.valsarex;

/**
 * A connection to one host, named in the logs by its sequence id. Session events reach a
 * app.config.ResultCallback together with the session they concern.
 */
public class Session {
    public final String host;
    public final String seq;

    public Session(String host, String seq) {
        this.host = host;
        this.seq = seq;
    }

    @Override
    public String toString() {
        return "Session[" + host + "|" + seq + "]";
    }
}
