package net.valsarex.entity;

/**
 * The kind of link a session runs over; sessions of a pool are ordered by it, long links first.
 */
public class ConnectionType {
    public enum Kind {
        LONG_LINK,
        SHORT_LINK
    }

    private final Kind kind;

    public ConnectionType(Kind kind) {
        this.kind = kind;
    }

    public Kind getKind() {
        return kind;
    }
}
