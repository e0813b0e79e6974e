package net.valsarex;

/**
 * Owns the session pool that the requests of one app share, and the prefix of their sequence ids.
 */
public class SessionCenter {
    public final String seqPrefix;
    public final SessionPool sessionPool = new SessionPool();

    public SessionCenter(String seqPrefix) {
        this.seqPrefix = seqPrefix;
    }
}
