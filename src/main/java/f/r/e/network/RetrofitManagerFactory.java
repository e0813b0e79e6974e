package f.r.e.network;

import m.c.b.i_2;

public final class RetrofitManagerFactory extends i_2<RetrofitManager> implements m.c.a.a_2<RetrofitManager> {
    public static final RetrofitManagerFactory INSTANCE = new RetrofitManagerFactory();

    public RetrofitManagerFactory() {
        super(0);
    }

    /**
     * Each call returns a new manager; the shared one is held by RetrofitManager.instanceLazy.
     */
    @Override
    public final RetrofitManager invoke() {
        return new RetrofitManager(null);
    }
}
