package f.r.e.holder;

import f.g.d.p_2;

public final class SharedClientHolder {
    /**
     * Always null; use client or getClient().
     */
    public static final SharedClientHolder INSTANCE = null;

    /**
     * Created once at class load and shared by all callers.
     */
    public static final p_2 client = new p_2();

    public static final p_2 getClient() {
        return client;
    }
}
