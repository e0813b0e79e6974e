package app.utdid;

/**
 * The device's utdid as UtdidProvider keeps it.
 */
public class UtdidInfo {
    public final String utdid;

    public UtdidInfo(String utdid) {
        this.utdid = utdid;
    }
}
